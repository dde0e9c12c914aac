/*
 * Robolectric tests of ShimmerLayout with one 10×10 child. Once the view is laid out, startShimmer
 * turns shimmering on, the radius grows across frame batches, and a draw paints the child before a
 * circle; stopShimmer freezes the radius and drops the circle. If shimmering is started before any
 * layout, it stays off until the activity is visible and frames run.
 */
package com.valnevex.high.widget

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup.LayoutParams
import com.valnevex.high.runFrames
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class ShimmerLayoutTest {
    private val drawn = mutableListOf<String>()
    private val canvas = object : Canvas() {
        override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { drawn += "circle" }
    }

    private fun shimmer() = ShimmerLayout(RuntimeEnvironment.getApplication()).apply {
        addView(object : View(context) {
            override fun onDraw(canvas: Canvas) { drawn += "child" }
        }, LayoutParams(10, 10))
    }

    /**
     * With the Choreographer paused, frame callbacks run only as the looper clock advances, not as
     * soon as they are posted.
     */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)


    @Test
    fun startAfterLayoutRipplesOverTheChildrenAndStopClearsIt() {
        val view = shimmer()
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 300, 200)
        view.startShimmer()
        assertTrue(view.shimmering)
        val radii = (1..8).map { runFrames(100, 16); view.radius }
        // Each of the eight samples must be strictly larger than the one before it, and the last
        // must be at most 170.
        assertTrue(radii.zipWithNext().all { (a, b) -> a < b } && radii.last() <= 170)
        view.draw(canvas)
        assertEquals(listOf("child", "circle"), drawn)

        view.stopShimmer()
        assertFalse(view.shimmering)
        val stopped = view.radius
        runFrames(300, 16)
        assertEquals(stopped, view.radius)
        drawn.clear()
        view.draw(canvas)
        assertEquals(listOf("child"), drawn)
    }

    @Test
    fun startBeforeLayoutWaitsForTheFirstPreDraw() {
        // Only create() has run, so the view has not been laid out when startShimmer is called;
        // visible() below leads to its first layout.
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        val view = shimmer()
        controller.get().setContentView(view)
        view.startShimmer()
        assertFalse(view.shimmering)
        controller.start().resume().visible()
        runFrames(200, 16)
        assertTrue(view.shimmering && view.radius > 0)
    }
}
