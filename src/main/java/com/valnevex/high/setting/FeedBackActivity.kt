/*
 * Runs a two-step feedback screen: the user picks a feedback type, then writes text and attaches
 * up to three images. refreshView switches between the type chooser and the form, and
 * onBackPressed steps back from the form to the chooser before leaving. Picked image URIs go into
 * selectedPics, and showSelectedPics redraws the three thumbnail slots from that list. Each slot's
 * thumbnail and delete button carry the slot's list index as their tag. submitOpinions checks the
 * trimmed text length against the 10 to 200 range and only shows a toast for the outcome.
 */
package com.valnevex.high.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView

import com.valnevex.base.activity.BaseActivity
import com.valnevex.high.R
import com.valnevex.high.app.HighApp
import com.valnevex.high.utils.ColorUtil

import es.dmoral.toasty.Toasty

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FeedBackActivity : BaseActivity(), View.OnClickListener {

    /**
     * Picked image URIs in pick order, where index i is drawn in slot i+1. Every add or remove
     * must be followed by showSelectedPics so the slots match the list.
     */
    private val selectedPics = ArrayList<Uri>()
    /**
     * Cleared when the picker opens and set again one second later by a coroutine, so a burst of
     * taps opens only one picker.
     */
    private var isSelectable = true
    /**
     * Request code that onActivityResult matches to recognise a returning image pick.
     */
    private val SELECT_LOCAL_IMAGE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        initView()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.item_function).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_advice).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.item_other).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.view_big_img).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_content_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_delete_pic_1).setOnClickListener(this)
        // The tags 0, 1 and 2 are selectedPics indices that onClick reads back with
        // tag.toString().toInt(). A slot's thumbnail and its delete button share the same tag.
        findViewById<ImageView>(R.id.img_content_1).tag = 0
        findViewById<ImageView>(R.id.btn_delete_pic_1).tag = 0
        findViewById<ImageView>(R.id.img_content_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_delete_pic_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_content_2).tag = 1
        findViewById<ImageView>(R.id.btn_delete_pic_2).tag = 1
        findViewById<ImageView>(R.id.img_content_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_delete_pic_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_content_3).tag = 2
        findViewById<ImageView>(R.id.btn_delete_pic_3).tag = 2
        findViewById<TextView>(R.id.btn_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_select_pic).setOnClickListener(this)
        // Live length feedback only: the colours hint at validity, but submit stays clickable and
        // submitOpinions repeats the checks.
        findViewById<EditText>(R.id.edit_feedback).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Trimmed the same way as in submitOpinions, so the counter and the submit check
                // agree on the length.
                val content = s.toString().trim()
                val length = content.length
                findViewById<TextView>(R.id.tv_edit_length).text = "$length/200"
                val submitButton = findViewById<TextView>(R.id.btn_submit)
                val lengthTextView = findViewById<TextView>(R.id.tv_edit_length)
                // For example, 5 characters leave the submit button and counter grey, 150
                // characters turn the submit button white, and 201 characters turn the counter red
                // while the submit button goes grey again.
                if(length > 200){
                    submitButton.setTextColor(ColorUtil.getColor(this@FeedBackActivity, R.color.color_999999))
                    lengthTextView.setTextColor(ColorUtil.getColor(this@FeedBackActivity, R.color.color_cf4a2f))
                } else if(length < 10){
                    submitButton.setTextColor(ColorUtil.getColor(this@FeedBackActivity, R.color.color_999999))
                    lengthTextView.setTextColor(ColorUtil.getColor(this@FeedBackActivity, R.color.color_999999))
                } else {
                    submitButton.setTextColor(ColorUtil.getColor(this@FeedBackActivity, R.color.white))
                    lengthTextView.setTextColor(ColorUtil.getColor(this@FeedBackActivity, R.color.color_999999))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Routes every registered view's tap by its id. Views without a matching id are ignored.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            // All three type items open the same form and differ only in the page title.
            R.id.item_function -> {
                refreshView(getString(R.string.function_feedback), true)
            }
            R.id.item_advice -> {
                refreshView(getString(R.string.advice_feedback), true)
            }
            R.id.item_other -> {
                refreshView(getString(R.string.other), true)
            }
            R.id.btn_back -> {
                onBackPressed()
            }
            R.id.btn_submit -> {
                submitOpinions()
            }
            R.id.btn_select_pic -> {
                selectLocalPic()
            }
            // The tag gives the slot's index into selectedPics, whose image is then shown full
            // size.
            R.id.img_content_1, R.id.img_content_2, R.id.img_content_3 -> {
                val imgIndex = v!!.tag.toString().toInt()
                val picUri = selectedPics[imgIndex]
                showBigImage(picUri)
            }
            // Removing an item shifts the later ones down before the redraw. For example, deleting
            // index 0 of [a, b, c] leaves [b, c], so slot 1 shows b, slot 2 shows c and slot 3 is
            // hidden.
            R.id.btn_delete_pic_1, R.id.btn_delete_pic_2, R.id.btn_delete_pic_3 -> {
                val imgIndex = v!!.tag.toString().toInt()
                selectedPics.removeAt(imgIndex)
                showSelectedPics()
            }
            R.id.view_big_img -> {
                // Tapping anywhere on the enlarged image overlay closes it.
                findViewById<ConstraintLayout>(R.id.view_big_img).visibility = View.GONE
            }
        }
    }

    /**
     * true shows the form and hides the chooser, false does the opposite. The enlarged image
     * overlay is hidden in both cases, so it never stays over a switched panel.
     */
    private fun refreshView(newTitle: String, isChooseType: Boolean){
        findViewById<TextView>(R.id.page_title).text = newTitle
        findViewById<ConstraintLayout>(R.id.view_big_img).visibility = View.GONE
        if(isChooseType){
            findViewById<LinearLayout>(R.id.view_type_choose).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.view_feedback).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.view_type_choose).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.view_feedback).visibility = View.GONE
        }
    }

    /**
     * A hidden chooser means the form is on screen, so back returns to the chooser and resets the
     * title. Only a back press from the chooser closes the activity.
     */
    override fun onBackPressed() {
        if(findViewById<LinearLayout>(R.id.view_type_choose).visibility == View.GONE){
            refreshView(getString(R.string.opinion_feedback), false)
        } else {
            super.onBackPressed()
        }
    }

    private fun selectLocalPic(){
        if(!isSelectable){
            return
        }
        // Ignore repeated taps for a second while the picker opens
        isSelectable = false
        // Resets the guard after 1000 ms, independently of whether the picker has returned.
        GlobalScope.launch(Dispatchers.IO) {
            delay(1000)
            isSelectable = true
        }
        // GET_CONTENT with an image MIME type lets the user pick an image from any content
        // provider. The result arrives in onActivityResult.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        startActivityForResult(intent, SELECT_LOCAL_IMAGE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and results without a URI add nothing.
        if(requestCode == SELECT_LOCAL_IMAGE && resultCode == RESULT_OK){
            val imgUri = data?.data
            if(imgUri != null){
                selectedPics.add(imgUri)
                showSelectedPics()
            }
        }
    }

    /**
     * Visibility and images are driven only by the list size. At 3 the add button is hidden so no
     * fourth pick can start from it. Sizes above 3 match no branch and leave the views unchanged.
     */
    private fun showSelectedPics(){
        when(selectedPics.size){
            0 -> {
                findViewById<ConstraintLayout>(R.id.layout_img_1).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_img_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_img_3).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_select_pic).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<ConstraintLayout>(R.id.layout_img_1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_img_2).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.layout_img_3).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_select_pic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_content_1).setImageURI(selectedPics[0])
            }
            2 -> {
                findViewById<ConstraintLayout>(R.id.layout_img_1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_img_2).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_img_3).visibility = View.GONE
                findViewById<ImageView>(R.id.btn_select_pic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.img_content_1).setImageURI(selectedPics[0])
                findViewById<ImageView>(R.id.img_content_2).setImageURI(selectedPics[1])
            }
            3 -> {
                findViewById<ConstraintLayout>(R.id.layout_img_1).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_img_2).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.layout_img_3).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_select_pic).visibility = View.GONE
                findViewById<ImageView>(R.id.img_content_1).setImageURI(selectedPics[0])
                findViewById<ImageView>(R.id.img_content_2).setImageURI(selectedPics[1])
                findViewById<ImageView>(R.id.img_content_3).setImageURI(selectedPics[2])
            }
        }
    }

    /**
     * Shows the enlarged overlay. It closes through a tap on view_big_img, a type switch or
     * refreshView.
     */
    private fun showBigImage(imageUri: Uri){
        findViewById<ConstraintLayout>(R.id.view_big_img).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.img_big).setImageURI(imageUri)
    }

    /**
     * Checks run in order, so blank text gets its own message before the length checks. For
     * example, "  hi  " trims to 2 characters and gets the too-short toast. Toasts use the
     * application context from HighApp.
     */
    private fun submitOpinions(){
        val content = findViewById<EditText>(R.id.edit_feedback).text.toString().trim()
        val length = content.length
        if(content.isEmpty()){
            Toasty.normal(HighApp.context, getString(R.string.empty_feedback_hint)).show()
            return
        } else if(length > 200){
            Toasty.normal(HighApp.context, getString(R.string.input_content_too_long)).show()
            return
        } else if(length < 10){
            Toasty.normal(HighApp.context, getString(R.string.input_content_too_short)).show()
            return
        } else {
            Toasty.normal(HighApp.context, getString(R.string.feedback_success_hint)).show()
        }
    }

}
