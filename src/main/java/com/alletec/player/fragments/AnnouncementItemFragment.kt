/*
 * Shows one announcement as a page. newInstance serialises the model to JSON in the fragment
 * arguments, and a lazy property parses it back on first access. onCreateView binds the title,
 * reformatted date, short description and image from it. On tablets, scaled margins and text sizes
 * are applied before the data is bound.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.dorvobex.purplesdk.sdkmodels.AppAnnounceModel
import com.alletec.player.utils_base.BaseFragment
import io.nn.neun.DateTimeUtils
import io.nn.neun.FragmentAnnouncementItemBinding
import io.nn.neun.loadImage
import io.nn.neun.scaledHeight
import io.nn.neun.scaledWidth
import io.nn.neun.setScaledTextSize

class AnnouncementItemFragment : BaseFragment() {

    lateinit var binding: FragmentAnnouncementItemBinding

    /**
     * Parsed on first access only. requireArguments throws if the fragment was created without
     * newInstance's bundle.
     */
    val appAnnounceModel by lazy {
        Gson().fromJson(requireArguments().getString("data"), AppAnnounceModel::class.java)
    }

    /**
     * Vertical margins use scaledHeight and horizontal ones use scaledWidth, so each axis scales
     * on its own.
     */
    fun applyLayoutSizes() {
        binding.tvTitle.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = 16.scaledHeight
            marginStart = 32.scaledWidth
        }

        binding.tvTime.updateLayoutParams<ConstraintLayout.LayoutParams> {
            marginEnd = 32.scaledWidth
        }

        binding.imageAnnouncement.updateLayoutParams<ConstraintLayout.LayoutParams> {
            topMargin = 15.scaledHeight
            bottomMargin = 15.scaledHeight
        }

        binding.tvDescription.updateLayoutParams<ConstraintLayout.LayoutParams> {
            bottomMargin = 16.scaledHeight
        }

        binding.tvTitle.setScaledTextSize(13)
        binding.tvTime.setScaledTextSize(10)
        binding.tvDescription.setScaledTextSize(10)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = FragmentAnnouncementItemBinding.inflate(layoutInflater, container, false)

        if(prefs.isTablet())
            applyLayoutSizes()

        // Selected state lets long title and description text scroll when the layout uses marquee
        // ellipsizing.
        binding.tvDescription.isSelected = true
        binding.tvTitle.isSelected = true
        // Converts createdAt from year-first with time to day-first date only, so the time of day
        // is dropped.
        binding.tvTime.text =
            DateTimeUtils.formatDate(appAnnounceModel.createdAt, "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy")
        binding.tvTitle.text = appAnnounceModel.title
        binding.tvDescription.text = appAnnounceModel.shortDescription
        binding.imageAnnouncement.loadImage(requireActivity(), appAnnounceModel.image, 0)

        return binding.root
    }

    companion object {
        /**
         * Storing the model as a JSON string keeps it in the Bundle across fragment recreation,
         * and the model does not need to be Parcelable.
         */
        fun newInstance(appAnnounceModel: AppAnnounceModel): Fragment {
            val fragment = AnnouncementItemFragment()
            fragment.arguments = bundleOf(
                "data" to Gson().toJson(appAnnounceModel),
            )
            return fragment
        }
    }
}
