// Stands in for the maker's analytics reporter: not rebuilt, it logs each event.
package ext.lib.core.stats

import android.util.Log

class StatsReporter {
    companion object {
        fun onEvent(name: String, value: String) {
            Log.i("StatsReporter", "$name $value")
        }

        fun onEventParams(name: String, pair: Pair<String, String>) {
            Log.i("StatsReporter", "$name $pair")
        }
    }
}
