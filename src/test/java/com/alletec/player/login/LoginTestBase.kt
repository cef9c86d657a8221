/*
 * Provides what the login tests share: one local server per test class, whose URL the SDK reads
 * from a system property, and helpers that launch activities, type, click and wait. Waiting
 * alternates between running due main-looper tasks and real sleeps, so background network work and
 * posted UI updates both make progress. Started activities are read from Robolectric's queue of
 * started intents.
 */
package com.alletec.player.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import org.junit.AfterClass
import org.junit.Assert.fail
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.time.Duration

/** Stand-in server per class, and the user's moves: launch, type, click, wait. */
abstract class LoginTestBase {
    @get:org.junit.Rule val settle = com.example.alletec.SettleRule()

    companion object {
        // Not private, so subclasses can use the server's URL and its request log.
        lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() {
            server = StandInServer.start()
            System.setProperty("purplesdk.base.url", server.url())
        }

        @AfterClass @JvmStatic
        fun stopServer() = server.stop()
    }

    val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the main-looper tasks that fall due within the given simulated seconds; with 0 it runs
     * only those already due.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Idles and then checks, up to 100 times with 100 ms of real sleep between tries, so it fails
     * after about 10 s and names what it was waiting for.
     */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(100) { idle(); if (done()) return; Thread.sleep(100) }
        fail("timed out waiting for $what")
    }

    fun <T : Activity> launch(cls: Class<T>, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(cls, Intent(app, cls).apply(extras)).setup().get()

    /**
     * Used to follow an intent that another activity started.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    fun login(type: Int, source: String) = launch(com.alletec.player.activities.LoginActivity::class.java) {
        putExtra("loginType", type); putExtra("source", source)
    }

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.click(id: Int) {
        // Toasts are reset first, so toast() reports only what this click raised, or null if it
        // raised none.
        ShadowToast.reset()
        findViewById<View>(id).performClick()
        idle()
    }

    /** Every screen this activity has started since the last look. */
    fun Activity.started(): List<Intent> = generateSequence { shadowOf(this).nextStartedActivity }.toList()

    fun Activity.waitStarted(cls: Class<*>): Intent {
        var found: Intent? = null
        // Intents for other classes that are read while looking are consumed, so later calls no
        // longer see them.
        waitFor("${cls.simpleName} to open") { found = started().firstOrNull { it.component?.className == cls.name }; found != null }
        return found!!
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun waitToast(text: String) = waitFor("toast '$text'") { toast() == text }

    fun str(id: Int): String = app.getString(id)

    /**
     * Counts every logged request that contains path anywhere, including its query string.
     */
    fun requests(path: String) = server.requests().count { it.contains(path) }
}
