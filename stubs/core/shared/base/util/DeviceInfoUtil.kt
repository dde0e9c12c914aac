// Stands in for the maker's device-id helper: reads each id from the platform, "" where refused.
package core.shared.base.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import java.net.NetworkInterface

object DeviceInfoUtil {
    fun getAndroidId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getMac(context: Context): String = try {
        NetworkInterface.getByName("wlan0")?.hardwareAddress?.joinToString(":") { "%02x".format(it) } ?: ""
    } catch (ex: Exception) {
        ""
    }

    fun getImei(context: Context): String = try {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        (if (Build.VERSION.SDK_INT >= 26) tm.imei else tm.deviceId) ?: ""
    } catch (ex: Exception) {
        ""
    }
}
