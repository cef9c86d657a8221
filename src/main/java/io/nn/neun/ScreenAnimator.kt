/*
 * Once registered with a FragmentManager, ScreenAnimator fades in every fragment view over 300 ms;
 * AnimatorProvider only constructs it. RootLayout builds a plain FrameLayout colored with the core
 * background.
 */
package io.nn.neun

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.example.alletec.R

/** Fades each fragment's view in when it is created. */
class ScreenAnimator : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        // Starting from transparent keeps the view from showing fully before the fade begins.
        v.alpha = 0f
        v.animate().alpha(1f).setDuration(300).start()
    }
}

object AnimatorProvider {
    @JvmStatic fun create(): ScreenAnimator = ScreenAnimator()
}

/** The screen background that BaseActivity installs before a screen adds its content. */
class RootLayout(private val context: Context) {
    fun build(): View = FrameLayout(context).apply { setBackgroundResource(R.color.core_background) }
}
