/*
 * Shows the app config's announcements in a focusable grid, shows a "no data" label when there are
 * none, and opens a dialog for the clicked item. onCreate must inflate the binding and set up the
 * header before setUpAnnouncement runs. The grid's selection listener stores the selected position
 * in a field. onKeyDown reads that field to move focus from the grid's first row up to the header
 * back button.
 */
package com.alletec.player.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkmodels.AppAnnounceModel
import io.nn.neun.ActivityAnnouncementBinding
import io.nn.neun.AnnouncementAdapter
import io.nn.neun.AnnouncementDialog
import io.nn.neun.BaseActivity
import io.nn.neun.UIUtils
import io.nn.neun.applyTextSize

class AnnouncementActivity : BaseActivity() {

    /**
     * This is assigned in onCreate, and setUpAnnouncement and onKeyDown both read it, so calling
     * either of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityAnnouncementBinding

    /**
     * This stays -1 until the grid reports a selection, and it is only read by the D-pad up check
     * in onKeyDown.
     */
    var selectedPosition: Int = -1
    /**
     * The grid's column count and the first-row test in onKeyDown share this value, so changing it
     * keeps both in step.
     */
    private var spanCount = 3

    fun setUpAnnouncement() {
        val allAnnouncement = ArrayList<AppAnnounceModel>()

        // The configured announcements are copied into a new list, and the adapter is given that
        // list.
        allAnnouncement.addAll(settings.getAppConfig().announceArray)

        // The adapter is still built for an empty list, so the label is shown over an empty grid.
        if (allAnnouncement.isEmpty()) {
            binding.txtNoData.visibility = VISIBLE
        } else {
            binding.txtNoData.visibility = GONE
        }
        // If context is null the grid gets a null adapter; otherwise a click passes the clicked
        // model to a dialog shown on this activity.
        val adp = context?.let { ctx ->
            AnnouncementAdapter(ctx, allAnnouncement) {
                AnnouncementDialog.Builder().setAnnouncement(it).show(this)
            }
        }

        UIUtils.setGridViewStyle(binding.gridAnnouncement, spanCount)

        binding.gridAnnouncement.adapter = adp

        binding.gridAnnouncement.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(
                parent: RecyclerView,
                child: RecyclerView.ViewHolder?,
                position: Int,
                subposition: Int
            ) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                // Only the flat position is kept; subposition is ignored.
                selectedPosition = position

            }
        })
    }

    private fun handleBackClick(view: View) {
        // Going through the dispatcher gives the header button the same result as the system back
        // key.
        onBackPressedDispatcher.onBackPressed()
    }

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAnnouncementBinding.inflate(layoutInflater)
        addContentViewWithLogo(binding.root)

        setTitle(getString(R.string.announcement))
        setupViews()
        // Of the header views, only the back button and the title stay visible.
        binding.headerLayout.imgSettingBack.visibility = VISIBLE
        binding.headerLayout.txtHeaderVersionName.visibility = GONE
        binding.headerLayout.txtHeaderLayoutTitle.visibility = VISIBLE
        binding.headerLayout.imgSetting.visibility = GONE
        binding.headerLayout.imgWifi.visibility = GONE
        binding.headerLayout.imgHeaderSwitchProfile.visibility = GONE
        binding.headerLayout.imgAnnouncement.visibility = GONE
        binding.headerLayout.txtAnnouncementCount.visibility = GONE
        binding.headerLayout.imgHeaderAppIcon.visibility = GONE
        binding.headerLayout.imgHeaderParentalLock.visibility = GONE
        if (settings.isCompactMode()) {
            binding.headerLayout.txtHeaderLayoutTitle.applyTextSize(15)
        }
        // This runs after the header is configured, and the binding is set by then.
        setUpAnnouncement()
        binding.headerLayout.imgSettingBack.setOnClickListener {
            handleBackClick(it)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        if (event != null) {
            if (event.action == KeyEvent.ACTION_DOWN) {

                when (keyCode) {

                    KeyEvent.KEYCODE_DPAD_UP -> {
                        // With spanCount 3, positions 0 to 2 make up the top row: selecting 2
                        // moves focus to the back button, while 4 stays inside the grid.
                        if (binding.gridAnnouncement.hasFocus() && selectedPosition < spanCount) {
                            binding.headerLayout.imgSettingBack.requestFocus()
                        }
                    }
                }
            }
        }
        // Even when focus was moved, the key still reaches the default handling, and its result is
        // returned.
        return super.onKeyDown(keyCode, event)
    }
}
