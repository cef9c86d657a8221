package io.nn.neun

import io.nn.neun.DateTimeUtils as DateUtils
import android.app.Dialog
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.dorvobex.purplesdk.sdkmodels.AppAnnounceModel

/** Shows one announcement: title, date, text and image. */
class AnnouncementDialog {
    class Builder {
        private var announcement: AppAnnounceModel? = null

        fun setAnnouncement(model: AppAnnounceModel) = apply { announcement = model }

        fun show(activity: FragmentActivity) {
            val item = announcement ?: return
            val dialog = Dialog(activity)
            val binding = DialogAnnouncementBinding.inflate(activity.layoutInflater)
            dialog.setContentView(binding.root)
            binding.txtDialogTitle.text = item.title
            binding.txtDialogDate.text = DateUtils.formatDate(item.createdAt, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
            binding.txtDialogDescription.text = item.shortDescription
            Glide.with(activity).load(item.image).into(binding.imgDialogAnnouncement)
            binding.btnDialogClose.setOnClickListener { dialog.dismiss() }
            dialog.show()
            binding.btnDialogClose.requestFocus()
        }
    }
}
