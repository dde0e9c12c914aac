/*
 * Abstract AppCompatActivity base with no members of its own, for the app's activities to extend.
 */
package com.valnevex.base.activity

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
}
