/*
 * Shows the saved playlist connections in a leanback grid, lets the user open, delete or restore
 * them, and moves on once a chosen connection has content. After the first layout pass, onCreate
 * wires the click listeners and LiveData observers. It then logs in with a stored activation code
 * or MAC key, or loads connections directly; every one of these paths ends in
 * viewModel.loadConnections, whose observer rebuilds the grid through setAdapter. Picking a
 * connection stores it in connectionInfo and calls authenticate; a successful result saves the
 * connection and requests a content count, whose observer opens categories, the dashboard or a
 * data fetch and then finishes. The Restore and Back buttons switch the same grid between deleted
 * and active lists, and setAdapter keeps spanCount and focusedIndex up to date for onKeyDown.
 */
package com.alletec.player.activities

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.recyclerview.widget.RecyclerView
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.models.FetchDataModel
import io.nn.neun.ActivityExtensions
import io.nn.neun.ActivityPlaylistBinding
import io.nn.neun.AnalyticsExtensions
import io.nn.neun.AppLogger
import io.nn.neun.AppMode
import io.nn.neun.AppPreferences
import io.nn.neun.BaseActivity
import io.nn.neun.CustomDialog
import io.nn.neun.GridViewExtensions
import io.nn.neun.PlaylistAdapter
import io.nn.neun.PlaylistViewModel
import io.nn.neun.PrefKeys as PreferenceKey
import io.nn.neun.ViewExtensions
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlin.system.exitProcess

class PlaylistActivity : BaseActivity(), View.OnClickListener {
    private lateinit var binding: ActivityPlaylistBinding
    /**
     * Replaced on every setAdapter call and null until the first list arrives, so callers reach it
     * with safe calls.
     */
    private var playlistAdapter: PlaylistAdapter? = null
    /**
     * Read from the intent extra in onCreate and passed on to openAddPlaylist and openFetchData.
     */
    private var isFromSetting = false
    private var isValidateCode = false
    /**
     * The connection the user last tried to authenticate; the error-14 dialog hands it back to the
     * adapter's updateConnection.
     */
    private var connectionInfo: ConnectionInfoModel? = null
    private val viewModel: PlaylistViewModel by viewModel()
    /**
     * Adapter position of the selected grid child; it starts at -1, which still passes onKeyDown's
     * first-row check (-1 < spanCount).
     */
    private var focusedIndex = -1
    /**
     * Grid column count, 1 or 2, set in setAdapter and used by onKeyDown to tell where the first
     * row ends.
     */
    private var spanCount = 1

    /**
     * Has three outcomes: null shows a failure toast, a PSError hides the loader and shows a
     * message chosen by errorCode, and any other non-null value counts as success and leaves the
     * loader visible until the content-count observer hides it.
     */
    private fun handleAuthResult(data: Any?) {
        AppLogger.d(TAG, "authUserData >> $data")
        if (data != null) {
            if (data is PSError) {
                hideLoader()
                when (data.errorCode) {
                    2 -> ActivityExtensions.showToastRes(this, R.string.auth_error_code_2)
                    4 -> ActivityExtensions.showToastRes(this, R.string.auth_error_code_4)
                    // Unlike the other codes, this one opens a dialog whose button retries with
                    // connectionInfo instead of showing a toast.
                    14 -> {
                        CustomDialog.Builder()
                            .setTitle(resources.getString(R.string.connection_dialog_title))
                            .setMessage(resources.getString(R.string.connection_dialog_message))
                            .setPositiveButton(resources.getString(R.string.connection_dialog_button)) { playlistAdapter?.updateConnection(connectionInfo) }
                            .show(this)
                    }
                    else -> ActivityExtensions.showToast(this, resources.getString(R.string.authentication_failed))
                }
                // Stops here so an error never saves the connection or starts a content count.
                return
            }

            // Saved before counting because the count observer reads loginType and playlistType
            // through settings.currentConnection.
            settings.saveConnection(PurpleSDK.getConnection()!!)
            viewModel.checkContentCount()
        } else {
            hideLoader()
            Toast.makeText(this, resources.getString(R.string.authentication_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A failed activation login only shows a toast; the list still loads, and its observer hides
     * the loader either way.
     */
    private fun handleActivationLoginResult(data: Any?) {
        if (data is PSError) {
            val msg = resources.getString(R.string.authentication_failed)
            ActivityExtensions.showToastMessage(this, msg, Toast.LENGTH_SHORT)
        }
        viewModel.loadConnections()
    }

    /**
     * Same flow as the activation login, but for the MAC key login started in onCreate.
     */
    private fun handleMacLoginResult(data: Any?) {
        if (data is PSError) {
            val msg = resources.getString(R.string.authentication_failed)
            ActivityExtensions.showToastMessage(this, msg, Toast.LENGTH_SHORT)
        }
        viewModel.loadConnections()
    }

    /**
     * Only called in compact layout: the image and guideline go to 30 percent, the grid gets 10dp
     * top and 25 scaled-dp bottom margins, and 5dp padding on all sides.
     */
    private fun applyLayoutMargins() {
        ViewExtensions.setSizePercent(binding.imgView, 30)
        ViewExtensions.setGuidePercent(binding.guideLinePlaylist, 30)

        (binding.vgvPlaylist.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = ViewExtensions.dpToPx(10)
            bottomMargin = ViewExtensions.dpToPxScaled(25)
            // Assigning the params back makes the view take up the changed margins.
            binding.vgvPlaylist.layoutParams = this
        }

        ViewExtensions.dpToPx(5).also {
            binding.vgvPlaylist.setPadding(it, it, it, it)
        }
    }

    /**
     * Only ever shows the Restore button, never hides it; the list observers hide it. Focus moves
     * there only while the no-playlist text is showing.
     */
    private fun showRestoreVisibility(connections: List<ConnectionInfoModel>?) {
        if (!connections.isNullOrEmpty()) {
            binding.btnRestore.visibility = View.VISIBLE
            if (binding.txtNoPlaylist.visibility == View.VISIBLE) {
                binding.btnRestore.requestFocus()
            }
        }
    }

    /**
     * Must run only once, which is why it is called from the one-shot layout listener; observing
     * twice would handle each result twice.
     */
    private fun setObservers() {
        // Fires only after a successful authentication. Count > 0 goes straight to content; count
        // 0 opens the fetch screen with refresh flags set. Both branches finish this screen.
        viewModel.getContentCount().observe(this) { countResult ->
            hideLoader()
            if (countResult > 0) {
                // Here the branch is chosen by loginType, while the fetch branch below checks
                // playlistType.
                if (settings.currentConnection().loginType == PSLoginType.M3U) {
                    ActivityExtensions.openCategories(this, PSStreamType.LIVE)
                } else {
                    ActivityExtensions.openDashboard(this, true)
                }
            } else {
                val fetchModel = FetchDataModel().apply {
                    isJumpToDashboard = true
                    isRefreshAll = true
                    if (settings.currentConnection().playlistType == PSPlaylistType.M3U) {
                        isM3u = true
                        m3uUrl = settings.currentConnection().domainUrl
                    } else {
                        isFromMain = true
                        isFromPlayList = true
                    }
                }
                ActivityExtensions.openFetchData(this, fetchModel, isFromSetting)
            }
            finish()
        }

        viewModel.getAuthResult().observe(this) { handleAuthResult(it) }
        viewModel.getActivationResult().observe(this) { handleActivationLoginResult(it) }
        viewModel.getMacLoginResult().observe(this) { handleMacLoginResult(it) }

        // Active-list mode: shows Add and hides Back, Restore and the empty text before the empty
        // check, so switching back from the deleted list starts from a clean state.
        viewModel.getConnections().observe(this) { connections ->
            hideLoader()
            setAdapter(connections, false)
            binding.btnAddPlaylist.visibility = View.VISIBLE
            binding.btnBackToPlaylist.visibility = View.GONE
            binding.btnRestore.visibility = View.GONE
            binding.txtNoPlaylist.visibility = View.GONE

            if (connections.isEmpty()) {
                binding.txtNoPlaylist.text = resources.getString(R.string.no_playlist_found)
                binding.txtNoPlaylist.visibility = View.VISIBLE
                binding.btnRestore.requestFocus()
            }

            // Runs after the list is drawn; Restore appears only if the database reports deleted
            // connections.
            PurpleSDK.getDb().connection().getDeletedConnections { result: List<ConnectionInfoModel>? ->
                showRestoreVisibility(result)
            }
        }

        // Deleted-list mode, the mirror of the active list: only Back stays visible, and it takes
        // focus when nothing is left to restore.
        viewModel.getDeletedConnections().observe(this) { connections ->
            binding.btnAddPlaylist.visibility = View.GONE
            binding.btnRestore.visibility = View.GONE
            binding.txtNoPlaylist.visibility = View.GONE
            binding.btnBackToPlaylist.visibility = View.VISIBLE
            setAdapter(connections, true)

            if (connections.isEmpty()) {
                binding.txtNoPlaylist.text = resources.getString(R.string.no_deleted_playlist_found)
                binding.txtNoPlaylist.visibility = View.VISIBLE
                binding.btnBackToPlaylist.requestFocus()
            }
        }
    }

    /**
     * Asks before exiting; on confirm it keeps the launch-playlist flag set, closes every activity
     * in the task and ends the process with status 0. Cancel does nothing.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        CustomDialog.Builder()
            .setTitle(resources.getString(R.string.exit_dialog_title))
            .setMessage(resources.getString(R.string.exit_dialog_message))
            .setPositiveButton(resources.getString(R.string.exit_dialog_confirm)) {
                AppPreferences.putValue(PreferenceKey.KEY_IS_LAUNCH_PLAYLIST, true)
                finishAffinity()
                exitProcess(0)
            }
            .setNegativeButton(resources.getString(R.string.exit_dialog_cancel)) {}
            .show(this)
    }

    /**
     * Both add buttons take the same route and then finish this screen; Restore and Back only swap
     * the list shown in the grid.
     */
    override fun onClick(view: View?) {
        when (view) {
            binding.btnAddPlaylist, binding.btnAdd -> {
                // Outside direct-login mode, the first true flag wins in the order universal,
                // macKey, activateDevice, loginCode. For example, macKey and loginCode both true
                // gives openCodeMode(5); no flag set gives type 3.
                if (!AppMode.isDirectLogin()) {
                    PurpleSDK.getCodeModeConfigurations().also { model ->
                        if (model.universal) {
                            ActivityExtensions.openAddPlaylist(this@PlaylistActivity, true, isFromSetting)
                        } else if (model.macKey) {
                            openCodeMode(5)
                        } else if (model.activateDevice) {
                            openCodeMode(8)
                        } else if (model.loginCode) {
                            openCodeMode(9)
                        } else {
                            openCodeMode(3)
                        }
                    }
                } else {
                    ActivityExtensions.openAddPlaylist(this@PlaylistActivity, true, isFromSetting)
                }
                finish()
            }
            binding.btnRestore -> viewModel.loadDeletedConnections()
            binding.btnBackToPlaylist -> viewModel.loadConnections()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPlaylistBinding.inflate(layoutInflater)
        addContentViewWithLogo(binding.root)
        AnalyticsExtensions.logEvent(PurpleSDK.getCountly(), PSEventName.PLAYLIST.name)
        updateVersionLabel()
        if (settings.isCompactLayout()) applyLayoutMargins()
        dismissLoader()
        // Stays invisible until setAdapter sets the grid visible with its first adapter.
        binding.vgvPlaylist.visibility = View.INVISIBLE
        // Set on every launch of this screen, as well as when exit is confirmed.
        AppPreferences.putValue(PreferenceKey.KEY_IS_LAUNCH_PLAYLIST, true)
        intent?.let {
            if (it.hasExtra("isFromSetting")) {
                isFromSetting = it.getBooleanExtra("isFromSetting", false)
            }
            if (it.hasExtra("isValidateCode")) {
                isValidateCode = it.getBooleanExtra("isValidateCode", false)
            }
        }
        // Setup waits for the first layout pass; the listener removes itself first so setup runs
        // only once.
        binding.layoutPlaylist.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.layoutPlaylist.viewTreeObserver.removeOnGlobalLayoutListener(this)
                setClickListeners()
                setObservers()
                // The activation code takes priority: a list holding both ACTIVATE_DEVICE and
                // MAC_KEY logs in with the activation code. A null list falls through to a plain
                // load.
                PurpleSDK.getDb().connection().getLoginTypes { loginTypes: List<PSLoginType>? ->
                    if (loginTypes != null && loginTypes.contains(PSLoginType.ACTIVATE_DEVICE)) {
                        AppLogger.d(TAG, "KEY_ACTIVATION_CODE=" + AppPreferences.getString(PreferenceKey.KEY_ACTIVATION_CODE) + " ")
                        viewModel.loginWithActivationCode(AppPreferences.getString(PreferenceKey.KEY_ACTIVATION_CODE), resources.getString(R.string.app_name))
                    } else if (loginTypes != null && loginTypes.contains(PSLoginType.MAC_KEY)) {
                        viewModel.loginWithMacKey(AppPreferences.getString(PreferenceKey.KEY_LOGIN_WITH_MAC_DEVICE_KEY), resources.getString(R.string.app_name))
                    } else {
                        viewModel.loadConnections()
                    }
                }
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Moving up from the first grid row jumps to the visible top button
        if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // With two columns, positions 0 and 1 form the first row. Add Playlist is preferred
            // over Back; if neither is visible, the key goes to super.
            if (binding.vgvPlaylist.hasFocus() && focusedIndex < spanCount) {
                if (binding.btnAddPlaylist.visibility == View.VISIBLE) return binding.btnAddPlaylist.requestFocus()
                if (binding.btnBackToPlaylist.visibility == View.VISIBLE) return binding.btnBackToPlaylist.requestFocus()
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun openCodeMode(type: Int) {
        // Opens the login screen with the given type number and "splash" as the origin label.
        ActivityExtensions.openLoginScreen(this, true, false, type, "splash")
    }

    /**
     * Builds a fresh adapter each time; the first lambda handles a click, the second a delete. The
     * captured isDeleted makes a click restore the item in the deleted list and authenticate it in
     * the active list.
     */
    private fun setAdapter(connections: List<ConnectionInfoModel>, isDeleted: Boolean) {
        playlistAdapter = PlaylistAdapter(
            this, isDeleted, settings.isCompactLayout(),
            ArrayList(connections),
            { item ->
                if (isDeleted) {
                    PurpleSDK.getDb().connection().restoreConnection(item.uid)
                    ActivityExtensions.showToastRes(this, R.string.playlist_restored)
                    // The empty check reads the adapter's count after the database call; when it
                    // is zero, the deleted-list empty state is shown.
                    if (playlistAdapter?.itemCount == 0) {
                        binding.txtNoPlaylist.text = resources.getString(R.string.no_deleted_playlist_found)
                        binding.txtNoPlaylist.visibility = View.VISIBLE
                        binding.btnBackToPlaylist.requestFocus()
                    }
                } else {
                    // The loader stays up until the auth observer, or the content-count observer,
                    // hides it.
                    showLoader("", true)
                    connectionInfo = item
                    viewModel.authenticate(item.uid)
                }
            },
            { item ->
                PurpleSDK.getDb().connection().deleteConnectionLocal(item.uid)
                ActivityExtensions.showToastRes(this, R.string.playlist_deleted)
                if (playlistAdapter?.itemCount == 0) {
                    binding.txtNoPlaylist.text = resources.getString(R.string.no_playlist_found)
                    binding.txtNoPlaylist.visibility = View.VISIBLE
                    binding.btnRestore.requestFocus()
                }
                // Checked again after each delete, so Restore appears as soon as there is
                // something to restore.
                PurpleSDK.getDb().connection().getDeletedConnections { result: List<ConnectionInfoModel>? ->
                    showRestoreVisibility(result)
                }
            }
        )

        // Fewer than five connections use one column: 4 gives 1 column, 5 gives 2.
        spanCount = if (connections.size < 5) 1 else 2
        GridViewExtensions.setNumColumns(binding.vgvPlaylist, spanCount)

        binding.vgvPlaylist.visibility = View.VISIBLE
        binding.vgvPlaylist.adapter = playlistAdapter

        // Records the selected position so onKeyDown can tell whether focus is in the first row.
        binding.vgvPlaylist.setOnChildViewHolderSelectedListener(object : OnChildViewHolderSelectedListener() {
            override fun onChildViewHolderSelected(parent: RecyclerView, child: RecyclerView.ViewHolder?, position: Int, subposition: Int) {
                super.onChildViewHolderSelected(parent, child, position, subposition)
                focusedIndex = position
            }
        })
        binding.vgvPlaylist.requestFocus()
    }

    /**
     * All four buttons send their clicks to onClick, which tells them apart by view identity.
     */
    private fun setClickListeners() {
        binding.btnRestore.setOnClickListener(this)
        binding.btnAddPlaylist.setOnClickListener(this)
        binding.btnAdd.setOnClickListener(this)
        binding.btnBackToPlaylist.setOnClickListener(this)
    }
}
