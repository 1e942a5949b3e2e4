/*
 * Keeps one marquee overlay for a tracked activity and lets any thread drive it, because every
 * public operation is posted to the main looper. setMarqueeConfig has to come first. It stores the
 * activity and settings, registers the lifecycle callbacks and builds the overlay, which is a
 * LinearLayout added to the window's decor view and holding the inflated layout with its
 * MarqueeView. addMarqueeMessages queues HTML-parsed text, and showMarquee makes the overlay
 * visible and starts scrolling, while hideMarquee and clearMarquee stop the marquee or drop its
 * queue. When the view reports completion while idle, the overlay goes GONE, and destroying the
 * tracked activity drops every reference, so a new configuration is needed.
 */
package com.ixriza.sdk.widgets

import android.app.Activity
import android.app.Application
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

object MarqueeManager {

    /**
     * The activity whose window hosts the overlay; dip2Px and getScreenWidth dereference it with
     * !!, so it must be set before they run.
     */
    private var activity: Activity? = null
    private var marquee: MarqueeView? = null
    private var llMarquee: View? = null
    private var container: LinearLayout? = null
    var speed = 30f //px per second
    /**
     * Number of extra copies queued per message; 0 shows each message once, as
     * MarqueeView.addContentList adds repeatCount + 1 copies.
     */
    var repeatCount = 0
    var displayInterval = 1000f //time in ms to continue displaying the content after a message content animation stopped
    var dismissTimeInterval = 2000f //time in ms to stop manager display after all messages animation stopped
    var y = 0f //marquee top offset y

    /**
     * Rounds to the nearest pixel, e.g. 10 dip at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private fun dip2Px(dip: Int): Int {
        val metrics = activity!!.resources.displayMetrics
        val density = metrics.density
        return (dip * density + 0.5f).toInt()
    }

    fun setMarqueeConfig(activity: Activity, speed: Float, repeatCount: Int, y: Float, displayInterval: Float, dismissTimeInterval: Float) {
        // Posted to the main looper, like every public call here, so view work and field writes
        // happen on the UI thread in call order.
        mainHandler.post {
            // Unregistering first keeps the callbacks from being registered twice when this is
            // called again.
            activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
            activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
            this.activity = activity
            this.speed = speed
            this.repeatCount = repeatCount
            // Clamped so y is never below 0 and both intervals are at least 1000 ms, e.g. a
            // display interval of 300 becomes 1000.
            this.y = Math.max(0f, y)
            this.displayInterval = Math.max(1000f, displayInterval)
            this.dismissTimeInterval = Math.max(1000f, dismissTimeInterval)
            // The settings reach MarqueeView only when it is built here, so a later call while a
            // marquee exists changes only these fields.
            if (marquee == null) {
                setupMarqueeView(activity)
            }
        }
    }

    /**
     * Rebuilds the overlay from the stored activity; does nothing without an activity or when a
     * marquee already exists.
     */
    fun setupMarqueeView() {
        mainHandler.post {
            if (marquee != null || activity == null) {
                return@post
            }
            setupMarqueeView(activity!!)
        }
    }

    private fun setupMarqueeView(activity: Activity) {
        container = LinearLayout(activity)
        val inflater = LayoutInflater.from(activity)
        // The layout and view id are looked up by name in the host app's package rather than
        // through a generated R class.
        val viewId = activity.resources.getIdentifier("view_marquee", "layout", activity.packageName)
        llMarquee = inflater.inflate(viewId, null)
        val tvMarqueeId = activity.resources.getIdentifier("marquee", "id", activity.packageName)
        marquee = llMarquee?.findViewById(tvMarqueeId)
        marquee?.let { it.speed = speed }
        marquee?.repeatCount = repeatCount
        marquee?.displayInterval = displayInterval.toLong()
        marquee?.dismissInterval = dismissTimeInterval.toLong()
        marquee?.marqueeEventListener = object : MarqueeView.MarqueeEventListener {
            override fun onComplete() {
                // Hides the overlay only if no scroll is under way when the view reports
                // completion.
                if (marquee == null || !marquee!!.isRunning()) {
                    container?.visibility = View.GONE
                }
            }
        }

        val containerLayoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        containerLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL

        try {
            val rootView = activity.window.decorView.rootView
            val rootViewGroup = rootView as ViewGroup
            // The container sits directly in the decor view above the activity content; an
            // exception here is printed and leaves the overlay detached.
            rootViewGroup.addView(container, containerLayoutParams)

            // The marquee takes 70 % of the full screen width, e.g. 1080 px gives 756 px.
            val width = (getScreenWidth().toDouble() * 0.7).toInt()
            val layoutParams = LinearLayout.LayoutParams(
                    width,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL
            container?.gravity = Gravity.CENTER_HORIZONTAL
            container?.addView(llMarquee, layoutParams)
            container?.bringToFront()
            container?.y = y
            // Starts hidden until showMarquee makes it visible.
            container?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getScreenWidth(): Int {
        val point = Point()
        // API 17 and later report the real display size including system decorations; older
        // versions fall back to getSize.
        if (Build.VERSION.SDK_INT >= 17) {
            activity!!.windowManager.defaultDisplay.getRealSize(point)
        } else {
            activity!!.windowManager.defaultDisplay.getSize(point)
        }
        return point.x
    }

    fun addMarqueeMessages(content: List<String>) {
        mainHandler.post {
            // Each string is parsed as HTML into a Spanned before it is queued.
            marquee?.addContentList(content.map { Html.fromHtml(it) })
        }
    }

    fun showMarquee() {
        mainHandler.post {
            // Has no effect until setupMarqueeView has attached a container.
            if (container == null) {
                return@post
            }
            if (marquee == null) {
                activity?.let { setupMarqueeView(it) }
            }
            container?.visibility = View.VISIBLE
            // start cancels any running scroll and begins the next queued message without delay.
            marquee?.start()
        }
    }

    fun hideMarquee() {
        mainHandler.post {
            // Cancelling ends the animation, and the view's end listener then posts another pass;
            // by the time it runs the list is cleared, so it reports completion after the dismiss
            // delay and the container is hidden.
            marquee?.stop()
            marquee?.clearContentList()
        }
    }

    fun clearMarquee() {
        mainHandler.post {
            marquee?.clearContentList()
        }
    }

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(destroyed: Activity) {
            // Only the activity stored by setMarqueeConfig counts; destruction of any other
            // activity is ignored.
            if (destroyed !== activity) {
                return
            }
            marquee?.stop()
            marquee?.clearContentList()
            destroyed.application.unregisterActivityLifecycleCallbacks(this)
            // Dropping every reference releases the destroyed activity, so setMarqueeConfig has to
            // build a new overlay.
            activity = null
            marquee = null
            llMarquee = null
            container = null
        }
        override fun onActivityCreated(a: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, outState: Bundle) {}
    }

    /**
     * Handler on the main looper that moves all public calls onto the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
}
