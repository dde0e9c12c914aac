// Stands in for the Kotlin Android Extensions views of activity_video_clean: each finds its view by id.
package kotlinx.android.synthetic.main.activity_video_clean

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.valnevex.high.R

/**
 * Each property here calls findViewById on every read, unlike Kotlin Android Extensions, which
 * caches each view per activity after the first lookup.
 */
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.lav_scan: LottieAnimationView get() = findViewById(R.id.lav_scan)
val Activity.lav_clean: LottieAnimationView get() = findViewById(R.id.lav_clean)
val Activity.lav_complete: LottieAnimationView get() = findViewById(R.id.lav_complete)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.tv_clean_video: TextView get() = findViewById(R.id.tv_clean_video)
val Activity.csl_scan: ConstraintLayout get() = findViewById(R.id.csl_scan)
val Activity.csl_clean: ConstraintLayout get() = findViewById(R.id.csl_clean)
val Activity.pre_result: View get() = findViewById(R.id.pre_result)
val Activity.tv_pre_result_title: TextView get() = findViewById(R.id.tv_pre_result_title)
val Activity.tv_pre_result_desc: TextView get() = findViewById(R.id.tv_pre_result_desc)
val Activity.tv_total_size: TextView get() = findViewById(R.id.tv_total_size)
val Activity.tv_total_unit: TextView get() = findViewById(R.id.tv_total_unit)
val Activity.tv_clean_progress: TextView get() = findViewById(R.id.tv_clean_progress)
