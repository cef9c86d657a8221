/*
 * Shows a single announcement in a dialog. The Builder serializes the model to JSON in the
 * arguments. onCreateView reads it back and places AnnouncementItemFragment in the layout
 * container. The dialog itself only adds the close button and gives it the initial focus.
 */
package io.nn.neun

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.alletec.player.fragments.AnnouncementItemFragment
import com.dorvobex.purplesdk.sdkmodels.AppAnnounceModel
import com.example.alletec.R
import com.google.gson.Gson

/** Shows one announcement (title, date, text and image, through AnnouncementItemFragment) with a close button. */
class AnnouncementDialog : DialogFragment() {
    class Builder {
        private var announcement: AppAnnounceModel? = null

        fun setAnnouncement(model: AppAnnounceModel) = apply { announcement = model }

        fun show(activity: FragmentActivity) {
            // With no announcement set, show does nothing.
            val item = announcement ?: return
            AnnouncementDialog().apply { arguments = bundleOf("data" to Gson().toJson(item)) }
                .show(activity.supportFragmentManager, TAG)
        }
    }

    override fun getTheme(): Int = R.style.DialogTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogAnnouncementBinding.inflate(inflater, container, false)
        binding.btnDialogClose.setOnClickListener { dismiss() }
        // Runs only on first creation: after recreation the child fragment manager restores the
        // item fragment itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            // The arguments hold JSON rather than the object, so Gson rebuilds the model from the
            // "data" string.
            val item = Gson().fromJson(requireArguments().getString("data"), AppAnnounceModel::class.java)
            childFragmentManager.beginTransaction()
                .add(R.id.layout_announcement_item, AnnouncementItemFragment.newInstance(item)).commit()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Key navigation starts on the close button, so the dialog can be dismissed at once.
        view.findViewById<View>(R.id.btn_dialog_close).requestFocus()
    }

    companion object {
        const val TAG = "AnnouncementDialog"
    }
}
