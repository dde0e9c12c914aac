// Stands in for Toasty: a plain short Android toast.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {
    fun normal(context: Context, text: CharSequence): Toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
}
