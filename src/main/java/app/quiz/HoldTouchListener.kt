package app.quiz

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Touch listener of a word picture: a swipe to the right shows the previous word, a swipe to the
 * left the next one.
 */
abstract class HoldTouchListener(context: Context) : View.OnTouchListener {
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true claims the gesture; otherwise the later events, and so the fling, would
        // never arrive here.
        override fun onDown(e: MotionEvent) = true

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A null first event produces no swipe.
            val dx = e2.x - (e1 ?: return false).x
            // Only horizontal distance counts: anything under 50 px is ignored, and neither
            // vertical movement nor speed plays a part.
            if (abs(dx) < 50) return false
            if (dx > 0) onPrevious() else onNext()
            return true
        }
    })

    abstract fun onPrevious()

    abstract fun onNext()

    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
