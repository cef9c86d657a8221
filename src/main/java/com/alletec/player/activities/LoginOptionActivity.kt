/*
 * Shows the login-method buttons, and each one opens the login screen with its own integer type
 * and then closes this screen. readIntentExtras sets isFromPlaylist before any click or back press
 * can read it. Back returns to the playlists when the screen came from there, and otherwise asks
 * before exiting the app.
 */
package com.alletec.player.activities

import android.os.Bundle
import android.view.View
import com.example.alletec.R
import io.nn.neun.ActivityLoginOptionsBinding as ActivityLoginOptionBinding
import io.nn.neun.AppDialog
import io.nn.neun.BaseActivity
import io.nn.neun.Navigator
import kotlin.system.exitProcess

class LoginOptionActivity : BaseActivity(), View.OnClickListener {

    private lateinit var binding: ActivityLoginOptionBinding
    /**
     * This defaults to false and changes only when the launching intent carries the
     * "isFromPlaylist" extra.
     */
    private var isFromPlaylist = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginOptionBinding.inflate(layoutInflater)
        addContentViewWithLogo(binding.root)

        updateVersionLabel()
        readIntentExtras()
        bindClickListeners()
        // The code button gets the initial focus.
        binding.btnCode.requestFocus()
    }

    fun readIntentExtras() {
        // With no extras at all, isFromPlaylist keeps its false default.
        val bundle = intent.extras ?: return
        if (bundle.containsKey("isFromPlaylist")) {
            isFromPlaylist = bundle.getBoolean("isFromPlaylist")
        }
    }

    fun bindClickListeners() {
        binding.btnCode.setOnClickListener(this)
        binding.btnApi.setOnClickListener(this)
        binding.btnXtream.setOnClickListener(this)
        binding.btnUrl.setOnClickListener(this)
        binding.btnStalker.setOnClickListener(this)
        binding.btnPlaylists.setOnClickListener(this)
        binding.btnFirebase.setOnClickListener(this)
    }

    fun openLoginScreen(type: Int) {
        // isFromPlaylist and the chosen type are forwarded, and finish removes this screen from
        // the back stack.
        Navigator.openLogin(this, isFromPlaylist, false, type, "LoginOption")
        finish()
    }

    override fun onBackPressed() {
        when {
            isFromPlaylist -> {
                Navigator.openPlaylists(this, false)
                finish()
            }

            else -> {
                showExitConfirmationDialog()
            }
        }
    }

    private fun showExitConfirmationDialog() {
        AppDialog.Builder().setTitle(resources.getString(R.string.exit_app))
            .setMessage(resources.getString(R.string.exit_app_message))
            .setPositiveButton(resources.getString(R.string.yes)) {
                // finishAffinity closes this task's activities, and exitProcess(0) then ends the
                // process.
                finishAffinity()
                exitProcess(0)
            }
            .setNegativeButton(resources.getString(R.string.no), DismissAction)
            .show(this)
    }

    override fun onClick(view: View?) {
        // The clicked view is compared with each button; a null or unmatched view does nothing.
        // For example, btnXtream opens type 0 and btnPlaylists opens type 8.
        when (view) {
            binding.btnCode -> openLoginScreen(1)
            binding.btnApi -> openLoginScreen(4)
            binding.btnStalker -> openLoginScreen(2)
            binding.btnXtream -> openLoginScreen(0)
            binding.btnUrl -> openLoginScreen(6)
            binding.btnPlaylists -> openLoginScreen(8)
            binding.btnFirebase -> openLoginScreen(5)
        }
    }
}
