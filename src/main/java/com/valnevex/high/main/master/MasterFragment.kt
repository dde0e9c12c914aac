/*
 * Drives the home screen: it starts a shared junk scan, shows the running total size, and routes
 * taps to the feature screens. On view creation it binds its views, subscribes to EventBus and the
 * scan engine, and starts a scan only if the engine is idle, has not started and storage access is
 * held. Otherwise it requests permission, and the grant callback starts the scan. Scan callbacks
 * write the size, and a clean-complete bus message resets it to zero.
 */
package com.valnevex.high.main.master

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valnevex.base.fragment.BaseMvpFragment
import com.valnevex.high.R
import com.valnevex.high.bus.BusTag
import com.valnevex.high.bus.BusWrapper
import com.valnevex.high.main.function.PhoneBatteryActivity
import com.valnevex.high.main.function.PhoneIcerActivity
import com.valnevex.high.main.function.PhoneSpeedActivity
import com.valnevex.high.main.function.antivirus.ScanVirusActivity
import com.valnevex.high.main.function.clean.PhoneJunkActivity
import com.valnevex.high.setting.SettingActivity
import com.valnevex.high.svideo.ui.VideoCleanActivity
import com.valnevex.high.sweep.callback.ScanObserverCallback
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.sweep.servant.NewScanEngine
import com.valnevex.high.utils.FormatUtils
import com.valnevex.high.wx.ui.WxCleanActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MasterFragment: BaseMvpFragment<MasterPresenter>(), MasterView, View.OnClickListener, ScanObserverCallback {
    /**
     * Assigned in initView, which runs before the bus and scan-engine registrations, so later
     * callbacks find these set.
     */
    private lateinit var tvSize: TextView
    private lateinit var tvUnit: TextView
    private lateinit var tvClean: TextView

    private var storageType = 0
    /**
     * Both storage permissions; checkPermissions compares its argument against this array by
     * content to recognise a storage request.
     */
    private var storagePermission = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    /**
     * Request code sent with the storage request and matched in onRequestPermissionsResult to
     * start the scan.
     */
    private var storageCode = 10004

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Paired with the unregister in onDestroyView, so bus events arrive only while the
        // fragment's views exist.
        EventBus.getDefault().register(this)
        // 注册监听
        NewScanEngine.instance.registerScanListener(this)
        // 开始扫描
        if (!NewScanEngine.instance.isScanning() && NewScanEngine.instance.hasNotStart() && checkPermissions(storagePermission, 1, storageCode)) {
            NewScanEngine.instance.startScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops scan callbacks once the fragment itself is destroyed.
        NewScanEngine.instance.unRegisterScanListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Grant path for the request made in checkPermissions: a matching code with a granted first
     * result starts the scan that onViewCreated skipped.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE.
        if (requestCode == storageCode && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 开始扫描
            NewScanEngine.instance.startScan()
        }
    }

    override fun onBindLayout(): Int = R.layout.master_fragment

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: BusWrapper) {
        // Only the clean-complete message is handled, on the main thread as subscribed; it shows
        // zero as formatted by FormatUtils and restores the clean button label.
        if (msg.verifyMessage(BusTag.CLEAN_COMPLETE)) {
            val size = FormatUtils.formatSizeArray(0)
            tvSize.text = size[0]
            tvUnit.text = size[1]
            tvClean.text = getString(R.string.main_clean)
        }
    }

    /**
     * Returns true at once when every permission is held. Otherwise it records type in storageType
     * for the storage set, asks the system on API 23 and above, and returns false, leaving the
     * start to onRequestPermissionsResult. Below API 23 nothing is requested.
     */
    private fun checkPermissions(
        perms: Array<String>,
        type: Int,
        code: Int
    ): Boolean {
        if (hasPermissions(perms)) {
            return true
        }
        if (perms contentEquals storagePermission) {
            storageType = type
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(perms, code)
        }
        return false
    }

    /**
     * Returns false when the fragment has no context, which leaves checkPermission null, or when
     * any permission is not granted; an empty array yields true.
     */
    private fun hasPermissions(perms: Array<String>): Boolean {
        for (perm in perms) {
            val checkPermission = context?.let {
                ContextCompat.checkSelfPermission(
                    it, perm
                )
            }
            if (checkPermission == null) {
                return false
            }
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    private fun initView() {
        // mView must be set before this runs; reading it throws otherwise.
        tvSize = mView.findViewById(R.id.tv_main_size)
        tvUnit = mView.findViewById(R.id.tv_main_size_unit)
        tvClean = mView.findViewById(R.id.tv_clean)
        mView.findViewById<View>(R.id.iv_main_setting).setOnClickListener(this)
        tvClean.setOnClickListener(this)
        mView.findViewById<View>(R.id.iv_speed).setOnClickListener(this)
        mView.findViewById<View>(R.id.iv_video).setOnClickListener(this)
        mView.findViewById<View>(R.id.view_wechat).setOnClickListener(this)
        mView.findViewById<View>(R.id.view_virus).setOnClickListener(this)
        mView.findViewById<View>(R.id.view_temperature).setOnClickListener(this)
        mView.findViewById<View>(R.id.view_battery).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing starts.
        when (v?.id) {
            R.id.iv_main_setting -> {
                startActivity(Intent(context, SettingActivity::class.java))
            }
            R.id.tv_clean -> {
                startActivity(Intent(context, PhoneJunkActivity::class.java))
            }
            R.id.iv_speed -> {
                startActivity(Intent(context, PhoneSpeedActivity::class.java))
            }
            R.id.iv_video -> {
                startActivity(Intent(activity, VideoCleanActivity::class.java))
            }
            R.id.view_wechat -> {
                startActivity(Intent(activity, WxCleanActivity::class.java))
            }
            R.id.view_virus -> {
                startActivity(Intent(activity, ScanVirusActivity::class.java))
            }
            R.id.view_temperature -> {
                startActivity(Intent(activity, PhoneIcerActivity::class.java))
            }
            R.id.view_battery -> {
                startActivity(Intent(activity, PhoneBatteryActivity::class.java))
            }
        }
    }

    override fun onScanPath(path: String) {
        Log.i("scan", "onScanPath")
    }

    override fun onScanProgress(progress: Float) {
        Log.i("scan", "onScanProgress")
    }

    override fun onScanCategorySize(category: ScanCategory, size: Long) {
        Log.i("scan", "onScanCategorySize")
    }

    override fun onScanTotalSize(size: Long) {
        // Element 0 of the formatted array is the number and element 1 the unit, written to
        // separate views.
        val arr = FormatUtils.formatSizeArray(size)
        tvSize.text = arr[0]
        tvUnit.text = arr[1]
    }

    override fun onScanCategoryCompleted(category: ScanCategory, size: Long) {
        Log.i("scan", "onScanCategoryCompleted")
    }

    /**
     * Totals item sizes across every category of the engine's own result, not the resultMap
     * argument: sizes 100 and 250 in one category and 50 in another give 400.
     */
    override fun onScanCompleted(resultMap: HashMap<ScanCategory, ArrayList<ScanItem>>) {
        var size = 0L
        NewScanEngine.instance.result.forEach {
            it.value.forEach { info ->
                size += info.size
            }
        }
        val arr = FormatUtils.formatSizeArray(size)
        tvSize.text = arr[0]
        tvUnit.text = arr[1]
    }
}
