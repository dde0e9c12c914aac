/*
 * Draws a translucent circle that grows from the centre over this layout's children and loops as a
 * shimmer. startShimmer waits for a first layout if needed, then computeSizes sets the centre and
 * maximum radius. A cached AnimatorSet then runs two endless animators together: one grows the
 * radius and redraws, the other fades the paint alpha. dispatchDraw paints the circle while
 * shimmering is true. stopShimmer drops the listener and animation, clears shimmering and
 * schedules a redraw so the circle disappears.
 */
package com.valnevex.high.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.animation.ValueAnimator.INFINITE
import android.animation.ValueAnimator.RESTART
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.RelativeLayout
import kotlin.jvm.JvmOverloads
import kotlin.math.max

class ShimmerLayout @JvmOverloads constructor(
    private val context: Context?,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attributeSet, defStyleAttr) {

    var paint: Paint? = null
    private var measuredWidth = 0
    private var measuredHeight = 0
    /**
     * Half the larger measured side plus 20; a 300x200 view gives 150 + 20 = 170.
     */
    private var maxRadius = 0
    private var radiusStep = 0
    var radius = 0
    private var centerX = 0
    private var centerY = 0
    var shimmering = false
    private var started = false
    private var animatorSet: AnimatorSet? = null
    /**
     * Milliseconds to wait before the redraw that clears the circle after stopping.
     */
    private val invalidateDelay = 50
    private var preDrawListener: ViewTreeObserver.OnPreDrawListener? = null
    /**
     * ARGB paint color; initPaint sets alpha separately right after applying it.
     */
    private val color = -0x1
    /**
     * Read only when the AnimatorSet is built, so a new duration applies on the next start after a
     * stop.
     */
    private var animationDuration = 1000
    private val defaultDuration = 1000

    init {
        initPaint()
    }

    companion object {
        /**
         * Only this update calls invalidate; alpha changes become visible through the redraw it
         * triggers.
         */
        private fun updateRadius(shimmerLayout: ShimmerLayout, valueAnimator: ValueAnimator) {
            val integer = valueAnimator.animatedValue as Int
            shimmerLayout.radius = integer
            shimmerLayout.invalidate()
        }
        private fun updateAlpha(shimmerLayout: ShimmerLayout, valueAnimator: ValueAnimator) {
            val integer = valueAnimator.animatedValue as Int
            shimmerLayout.paint!!.alpha = integer
        }
    }

    private fun getShimmerAnimation(): AnimatorSet? {
        if (animatorSet != null) {
            return animatorSet
        }
        // Starts from the current radius, which computeSizes has just reset to 0.
        val valueAnimatorR = ValueAnimator.ofInt(radius, maxRadius).setDuration(animationDuration.toLong())
        valueAnimatorR.repeatMode = RESTART
        valueAnimatorR.repeatCount = INFINITE
        valueAnimatorR.interpolator = LinearInterpolator()
        valueAnimatorR.addUpdateListener { valueAnimator -> updateRadius(this,valueAnimator) }
        valueAnimatorR.addListener(object : AnimatorListenerAdapter() {
            // Restarts the circle from zero at each loop before the next frame sets a new value.
            override fun onAnimationRepeat(animator: Animator) {
                radius = 0
                shimmering = true
            }
        })
        // Alpha runs from 76 down to 30 out of 255, so the circle fades as it grows.
        val valueAnimatorA = ValueAnimator.ofInt(76, 30).setDuration(animationDuration.toLong())
        valueAnimatorA.repeatMode = RESTART
        valueAnimatorA.repeatCount = INFINITE
        valueAnimatorA.interpolator = LinearInterpolator()
        valueAnimatorA.addUpdateListener { valueAnimator -> updateAlpha(this,valueAnimator) }
        valueAnimatorA.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animator: Animator) {
                paint!!.alpha = 76
            }
        })
        animatorSet = AnimatorSet()
        animatorSet!!.playTogether(valueAnimatorR, valueAnimatorA)
        // The set's duration is applied to both child animators, overriding their own.
        animatorSet!!.duration = animationDuration.toLong()
        return animatorSet
    }

    fun initPaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Clears the flag that lets a layout skip its own drawing, so the circle gets drawn.
        setWillNotDraw(false)
        paint!!.color = color
        paint!!.alpha = 128
    }

    fun computeSizes() {
        // The centre uses the laid-out size, while the radius uses the measured size.
        centerX = width / 2
        centerY = height / 2
        measuredWidth = getMeasuredWidth()
        measuredHeight = getMeasuredHeight()
        maxRadius = max(measuredWidth, measuredHeight) / 2 + 20
        radius = 0
        shimmering = true
        radiusStep = maxRadius / 20
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Drawing after the children puts the circle on top of them.
        super.dispatchDraw(canvas)
        if (shimmering) {
            canvas.save()
            paint?.let {
                canvas.drawCircle(
                    centerX.toFloat(), centerY.toFloat(), radius.toFloat(), it
                )
            }
            canvas.restore()
        }
    }

    /**
     * Starts the shimmer animation.
     * If the view is not laid out yet, the animation starts on the first pre-draw.
     */
    fun startShimmer() {
        if (!started) {
            // A width of 0 means no layout has happened yet. The listener removes itself before
            // retrying, so it fires once, and it returns true so the frame still draws.
            if (width == 0) { // if we are not rendered yet, set a pre-draw listener to start the animation as soon as we are rendered
                preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        viewTreeObserver.removeOnPreDrawListener(this)
                        startShimmer()
                        return true
                    }
                }
                viewTreeObserver.addOnPreDrawListener(preDrawListener)
                return
            }
            computeSizes()
            val anim: AnimatorSet = getShimmerAnimation()!!
            anim.start()
            // Set only after a real start, so repeated calls do nothing until stopShimmer resets
            // it.
            started = true
        }
    }

    /**
     * Stops the shimmer animation
     */
    fun stopShimmer() {
        if (preDrawListener != null) {
            viewTreeObserver.removeOnPreDrawListener(preDrawListener)
        }
        if (animatorSet != null) {
            // The listeners are removed before cancel, so the repeat handlers cannot reset radius
            // or alpha during teardown.
            animatorSet!!.end()
            animatorSet!!.removeAllListeners()
            animatorSet!!.cancel()
        }
        animatorSet = null
        shimmering = false
        // A delayed redraw runs dispatchDraw once more with shimmering false, which erases the
        // last circle.
        postInvalidateDelayed(invalidateDelay.toLong())
        started = false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }


    /**
     * Sets ripple color
     *
     * @param rippleColor the ripple color
     */
    fun setRippleColor(rippleColor: Int) {
        // The int includes alpha, but the running alpha animator overwrites it on its next update.
        paint!!.color = rippleColor
    }

    /**
     * Sets shimmer animation duration
     *
     * @param animationDuration the shimmer animation duration
     */
    fun setShimmerAnimationDuration(animationDuration: Int) {
        this.animationDuration = animationDuration
    }

}
