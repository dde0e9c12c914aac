/*
 * Binds each video item to a list row: its name, its formatted size, an icon with rounded corners
 * loaded by Glide, and a check mark taken from isChecked. The activity redraws rows through notify
 * calls after it changes the shared list.
 */
package com.valnevex.high.svideo.ui

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valnevex.high.R
import com.valnevex.high.app.HighApp
import com.valnevex.high.svideo.base.VideoItemBean
import com.valnevex.high.utils.FormatUtils

/**
 * 功 能：短视频清理页面列表
 */
class VideoCleanAdapter(data: MutableList<VideoItemBean>)  :
    BaseQuickAdapter<VideoItemBean, BaseViewHolder>(R.layout.item_video_clean_list,data) {
    /**
     * getViewOrNull skips any view the row layout lacks instead of throwing.
     */
    override fun convert(helper: BaseViewHolder, item: VideoItemBean) {
        helper.getViewOrNull<TextView>(R.id.tv_app_name)?.text = item.name
        helper.getViewOrNull<TextView>(R.id.tv_app_size)?.text = FormatUtils.formatSize(item.size)
        helper.getViewOrNull<ImageView>(R.id.iv_app_icon)?.let {
            // Loads with the application context, so the request follows the application lifecycle
            // rather than an activity's; the corner radius is 6 pixels.
            Glide.with(HighApp.context).load(item.icon)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(it)
        }
        // Both branches set the mark, so a recycled row never keeps the previous item's state.
        if (item.isChecked) {
            helper.getViewOrNull<ImageView>(R.id.iv_check_item)?.setImageResource(R.mipmap.ic_checked)
        } else {
            helper.getViewOrNull<ImageView>(R.id.iv_check_item)?.setImageResource(R.mipmap.ic_unchecked)
        }
    }
}
