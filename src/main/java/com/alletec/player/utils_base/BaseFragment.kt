package com.alletec.player.utils_base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.example.alletec.R
import com.alletec.player.utils.AppData
import io.nn.neun.AppHelper
import io.nn.neun.AppHelperProvider
import io.nn.neun.LoaderDialog as LoadingDialog
import io.nn.neun.ViewExtensions

/**
 * Base for fragments that supplies a loader dialog, an AppHelper and shared AppData. onCreate
 * builds the helper and the loader, and onViewCreated hides two optional text views when AppData
 * asks for it. Before onCreate the loader is null, so the loader methods do nothing.
 */
open class BaseFragment : Fragment() {
    var loader: LoadingDialog? = null
    /**
     * Reading this before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var helper: AppHelper
    private val tag = javaClass.simpleName
    val TAG: String get() = tag
    /**
     * Fetched once, when the fragment object is constructed.
     */
    var prefs: AppData = AppData.getInstance()

    private fun initLoader() {
        // requireActivity succeeds here because onCreate runs only after the fragment is attached.
        loader = LoadingDialog(requireActivity())
    }
    private fun hideOptionalViews(){
        if (prefs.isOptionalViewsHidden()) {
            // In a layout without these ids, the lookup returns null and the view is skipped.
            view?.findViewById<TextView?>(R.id.optional_text_primary)?.let {
                ViewExtensions.hide(it)
            }
            view?.findViewById<TextView?>(R.id.optional_text_secondary)?.let {
                ViewExtensions.hide(it)
            }
        }
    }

    fun showLoader(text: String) {
        loader?.show(text)
    }

    fun dismissLoader() {
        loader?.dismiss()
    }

    fun hideLoader() {
        loader?.hide()
    }

    fun setLoaderText(text: String) {
        loader?.setText(text)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        helper = AppHelperProvider.get()
        initLoader()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideOptionalViews()
    }

    fun getLogTag(): String? {
        return tag
    }

    fun hideKeyboard(mCtx: Context, v: View) {
        val imm = mCtx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // A flags value of 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }
}
