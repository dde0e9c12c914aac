// Stands in for the maker's base activity: onLifecycleChanged logs "<page name> <state>".
package core.shared.base.ui.activity

import ext.lib.core.ui.base.LifecycleActivity

open class BaseLifecycleActivity : LifecycleActivity("BaseLifecycleActivity") {
    fun setPageName(name: String) = setPageTag(name)
}
