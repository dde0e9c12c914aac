// Stands in for an outside channel reader: the "META-INF/channel" entry of the installed package, null when none.
package e.e.e.a

import android.content.Context
import java.util.zip.ZipFile

class a {
    companion object {
        @JvmStatic
        fun e(context: Context): String? = try {
            ZipFile(context.applicationInfo.sourceDir).use { zip ->
                zip.getEntry("META-INF/channel")?.let { zip.getInputStream(it).reader().readText().trim() }
            }
        } catch (ex: Exception) {
            null
        }
    }
}
