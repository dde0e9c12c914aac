/*
 * Shows the results of a junk scan and lets the user choose what to clean. On create it binds its
 * views, then registers with NewScanEngine as a scan listener. When the scan completes, it totals
 * the engine's result map and either builds a two-level tree of category groups and item children,
 * or goes straight to PhoneCleanActivity if nothing was found. Check changes reported by the tree
 * adapter recompute checkedSize, which labels the clean button. Pressing clean copies unchecked
 * items back into the engine's result, starts cleaning and passes checkedSize on.
 */
package com.valnevex.high.main.function.clean

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.main.function.PhoneCleanActivity
import com.valnevex.high.main.function.clean.adapter.FirstEntity
import com.valnevex.high.main.function.clean.adapter.SecondEntity
import com.valnevex.high.main.function.clean.adapter.TreeAdapter
import com.valnevex.high.main.function.clean.adapter.TreeItemCallback
import com.valnevex.high.sweep.callback.ScanObserverCallback
import com.valnevex.high.sweep.model.ScanCategory
import com.valnevex.high.sweep.model.ScanItem
import com.valnevex.high.sweep.servant.NewScanEngine
import com.valnevex.high.utils.FormatUtils
import com.valnevex.high.utils.StatusBarUtil

class PhoneJunkActivity : BaseActivity(), ScanObserverCallback, TreeItemCallback, View.OnClickListener {
    private var treeAdapter: TreeAdapter? = null
    private lateinit var tvJunkSize: TextView
    private lateinit var tvJunkSizeUnit: TextView
    private lateinit var tvClean: TextView
    /**
     * Byte total of the checked items; showJunk seeds it and onItemCheckStatusChange rebuilds it,
     * and startClean sends it as "junk_size".
     */
    private var checkedSize = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.changeStatusBarBg(this, Color.parseColor("#FF7557"), true)
        setContentView(R.layout.activity_junk_layout)
        // initView runs before registering the listener because onScanCompleted writes to the
        // lateinit views.
        initView()
        NewScanEngine.instance.registerScanListener(this)
    }

    override fun onScanProgress(progress: Float) {
    }

    override fun onScanPath(path: String) {
    }

    override fun onScanTotalSize(size: Long) {
    }

    override fun onScanCompleted(resultMap: HashMap<ScanCategory, ArrayList<ScanItem>>) {
        // showJunk reads NewScanEngine.instance.result rather than resultMap, so the total comes
        // from the engine's current state.
        val junkSize = showJunk(tvJunkSize, tvJunkSizeUnit, tvClean)
        if (junkSize != 0L) {
            showJunkDetail(resultMap)
        } else {
            // If nothing was found, the tree is skipped and PhoneCleanActivity opens with zero
            // size and can_exit false, unlike startClean, which passes true.
            val intent = Intent(this, PhoneCleanActivity::class.java)
            intent.putExtra("can_exit", false)
            intent.putExtra("junk_size", 0L)
            startActivity(intent)
            finish()
        }
    }

    override fun onScanCategoryCompleted(category: ScanCategory, size: Long) {
    }

    override fun onScanCategorySize(category: ScanCategory, size: Long) {
    }

    /**
     * The adapter calls this through TreeItemCallback. It rescans the whole tree instead of
     * applying a delta, so group toggles and child toggles both come out right. Two checked
     * children of 1024 and 2048 bytes give 3072.
     */
    override fun onItemCheckStatusChange() {
        checkedSize = 0
        treeAdapter?.data?.let { nodes ->
            nodes.forEach { rootNode ->
                if (rootNode is FirstEntity) {
                    // Only checked SecondEntity children count; a group's own isChecked flag is
                    // not read here.
                    rootNode.childNode?.forEach { childNode ->
                        if (childNode is SecondEntity && childNode.isChecked) {
                            checkedSize += childNode.junkDetailSize
                        }
                    }
                }
            }
        }
        tvClean.text = getString(R.string.junk_do_clean_with_size, FormatUtils.formatSize(checkedSize))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_junk_clean -> {
                startClean()
            }
            R.id.tv_junk_back -> {
                finish()
            }
        }
    }

    private fun initView() {
        tvJunkSize = findViewById(R.id.tv_junk_size)
        tvJunkSizeUnit = findViewById(R.id.tv_junk_unit)
        tvClean = findViewById(R.id.tv_junk_clean)
        tvClean.setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_junk_back).setOnClickListener(this)
    }

    /**
     * It sums every item into total and only checked items into select. The total is split into a
     * number and a unit for the two header views, and select labels the button and becomes
     * checkedSize.
     */
    private fun showJunk(size: TextView, unit: TextView, clean: TextView): Long {
        val resultMap = NewScanEngine.instance.result
        var total = 0L
        var select = 0L
        resultMap.forEach { entry ->
            entry.value.forEach { item ->
                total += item.size
                if (item.isChecked) {
                    select += item.size
                }
            }
        }
        val sizeArr = FormatUtils.formatSizeArray(total)
        size.text = sizeArr[0]
        unit.text = sizeArr[1]
        clean.text = getString(R.string.junk_do_clean_with_size, FormatUtils.formatSize(select))
        checkedSize = select
        return total
    }

    private fun showJunkDetail(resultMap: HashMap<ScanCategory, ArrayList<ScanItem>>) {
        val nodeList = arrayListOf<BaseNode>()
        // Each category becomes one FirstEntity group, with one SecondEntity child per ScanItem,
        // copying that item's icon, name, size and check state.
        for (scanCategory in resultMap.keys) {
            val scanItems = resultMap[scanCategory]
            val firstEntity = FirstEntity()
            val childList = arrayListOf<BaseNode>()
            scanItems?.forEach { scanItem ->
                childList.add(SecondEntity().apply {
                    icon = scanItem.icon
                    junkDetailName = scanItem.name
                    junkDetailSize = scanItem.size
                    isChecked = scanItem.isChecked
                })
            }
            firstEntity.setChildNode(childList)
            // Any category other than the three named ones gets the APK title. startClean maps
            // these titles back to categories, so the two mappings must stay in step.
            val title = when (scanCategory) {
                ScanCategory.CATEGORY_CACHE -> getString(R.string.junk_cache)
                ScanCategory.CATEGORY_PROCESS -> getString(R.string.junk_memory)
                ScanCategory.CATEGORY_JUNK -> getString(R.string.junk_file)
                else -> getString(R.string.junk_apk_file)
            }
            firstEntity.junkName = title
            firstEntity.isExpanded = false
            // A group is checked only if every item is checked. A null list gives true through the
            // elvis operator, and an empty list also gives true because all() is true on no
            // elements.
            firstEntity.isChecked = scanItems?.all { it.isChecked } ?: true
            var groupSize = 0L
            scanItems?.forEach {
                groupSize += it.size
            }
            firstEntity.junkSize = groupSize
            firstEntity.isExpanded = false
            nodeList.add(firstEntity)
        }
        val rcvJunk = findViewById<RecyclerView>(R.id.rcv_junk)
        rcvJunk.layoutManager = LinearLayoutManager(this)
        // The activity is passed as the adapter's TreeItemCallback, so check toggles come back to
        // onItemCheckStatusChange.
        treeAdapter = TreeAdapter(this)
        treeAdapter?.setList(nodeList)
        rcvJunk.adapter = treeAdapter
    }

    private fun startClean() {
        // Carry items unchecked in the list back into the scan result before cleaning
        treeAdapter?.data?.let { nodes ->
            nodes.forEach { rootNode ->
                if (rootNode is FirstEntity && !rootNode.isChecked) {
                    // Only groups that are not fully checked are walked, and each group is matched
                    // back to its category by comparing its title string.
                    val resultMap = NewScanEngine.instance.result
                    val items = when (rootNode.junkName) {
                        getString(R.string.junk_cache) -> resultMap[ScanCategory.CATEGORY_CACHE]
                        getString(R.string.junk_memory) -> resultMap[ScanCategory.CATEGORY_PROCESS]
                        getString(R.string.junk_file) -> resultMap[ScanCategory.CATEGORY_JUNK]
                        else -> resultMap[ScanCategory.CATEGORY_APK]
                    } ?: return
                    rootNode.childNode?.forEach { childNode ->
                        if (childNode is SecondEntity && !childNode.isChecked) {
                            items.forEach { item ->
                                if (item.name.equals(childNode.junkDetailName)) {
                                    item.isChecked = false
                                }
                            }
                        }
                    }
                }
            }
        }
        // Cleaning starts only after the unchecked state has been copied into the engine's result.
        NewScanEngine.instance.startClean()
        val intent = Intent(this, PhoneCleanActivity::class.java)
        // Set by showJunk and recomputed by onItemCheckStatusChange on every check change.
        intent.putExtra("junk_size", checkedSize)
        intent.putExtra("can_exit", true)
        startActivity(intent)
        finish()
    }
}
