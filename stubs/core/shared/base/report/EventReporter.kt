// Stands in for the maker's event reporter: not rebuilt, it logs each event.
package core.shared.base.report

import android.util.Log

object EventReporter {
    fun report(name: String, params: HashMap<String, Any>) {
        Log.i("EventReporter", "$name $params")
    }
}
