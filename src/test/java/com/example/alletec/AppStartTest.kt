/*
 * Runs one first launch end to end under Robolectric. StandInServer's URL goes into the
 * purplesdk.base.url property before the splash is built. The test then plays the onboarding
 * clicks, returns onboarding's result to the splash and follows each activity started after it
 * until one starts nothing. Main-looper time moves only through idle, so each step that expects
 * posted work to run is followed by one.
 */
package com.example.alletec

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alletec.player.activities.OnBoardingActivity
import com.alletec.player.activities.SplashActivity
import com.alletec.player.utils.MyApplication
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream
import server.StandInServer
import java.time.Duration

/**
 * The app's start, as Android does it: MyApplication, then the launcher activity, against the
 * stand-in server. It is also the README's start command: it prints the texts of each screen the
 * first run reaches (splash, onboarding, login) and writes target/start.png and target/login.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-tvdpi")
class AppStartTest {
    @Test
    fun splashReachesItsFirstScreen() {
        val server = StandInServer.start()
        // Cleared in finally, so the URL never outlives this test, even when an assertion fails.
        System.setProperty("purplesdk.base.url", server.url())
        try {
            assertTrue(RuntimeEnvironment.getApplication() is MyApplication)
            val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            val controller = Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
            val splash = controller.get()
            // idle(2) advances the looper clock 2200 ms, and the splash must still be alive after
            // that.
            idle(2)
            assertFalse(splash.isFinishing)
            show(splash)
            screenshot(splash, File("target/start.png"))

            // First run: onboarding (device type, language, all set), then back to the splash.
            val onboardingIntent = shadowOf(splash).nextStartedActivity
            // The splash's started intent is reused, so onboarding gets its extras. Reading
            // nextStartedActivity also removes it from the splash's queue, so later polls see only
            // new starts.
            val onboarding = Robolectric.buildActivity(OnBoardingActivity::class.java, onboardingIntent).setup().get()
            idle(2)
            show(onboarding)
            onboarding.findViewById<View>(R.id.tv).performClick(); idle(2)
            onboarding.findViewById<RecyclerView>(R.id.rv_language_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick(); idle(2)
            onboarding.findViewById<View>(R.id.finish).performClick()
            // receiveResult looks up the request code from the original intent, so onboarding must
            // have been started for a result.
            shadowOf(splash).receiveResult(onboardingIntent, shadowOf(onboarding).resultCode, Intent())
            // Pause then resume plays the splash's return to the foreground once onboarding has
            // closed.
            controller.pause().resume()

            // Session start: config from the stand-in, then the login screen(s) the config asks for.
            var next: Intent? = null
            // Polls for up to 10 s of wall time. Each round runs 200 ms of looper time, then
            // sleeps 50 ms so background threads can post their results to the main thread.
            val end = System.currentTimeMillis() + 10_000
            while (next == null && System.currentTimeMillis() < end) { idle(0); Thread.sleep(50); next = shadowOf(splash).nextStartedActivity }
            var screen: Activity = splash
            while (next != null) {
                screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                idle(2)
                show(screen)
                // The chain ends at the first screen that starts no activity within its 2.2 s
                // idle.
                next = shadowOf(screen).nextStartedActivity
            }
            screenshot(screen, File("target/login.png"))
        } finally {
            server.stop()
            System.clearProperty("purplesdk.base.url")
        }
    }

    /**
     * Advances the main looper 200 ms plus the given seconds and runs every task due in that span:
     * idle(0) is 200 ms, idle(2) is 2200 ms.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200 + seconds * 1000))

    private fun show(activity: Activity) {
        val texts = mutableListOf<String>()
        collectTexts(activity.window.decorView, texts)
        println("Screen ${activity.javaClass.simpleName} shows: $texts")
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    private fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val exactly = View.MeasureSpec.EXACTLY
        // An exact 960x540 pixel measure and layout make the view tree match the bitmap size.
        root.measure(View.MeasureSpec.makeMeasureSpec(960, exactly), View.MeasureSpec.makeMeasureSpec(540, exactly))
        root.layout(0, 0, 960, 540)
        val bitmap = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot written to ${file.absolutePath}")
    }
}
