/*
 * Runs a player app's settings screen. A left-hand menu of numbered setting types picks which
 * right-hand pane is visible. Each pane reads its current values from AppData, writes the user's
 * changes straight back, and sometimes hands work to fragments, popups or other screens. The time
 * zone is the exception: it is held in a field until it is saved. The VPN pane links several
 * steps: the view model supplies the server list, Connect asks Android for VPN consent, the chosen
 * server's config is downloaded on an IO coroutine, and OpenVPN is started; a status broadcast
 * receiver and a bound OpenVPNService keep the button and status text in step. finish() is
 * overridden to tell the app view model when any setting changed.
 */
package com.alletec.player.activities

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.leanback.widget.OnChildViewHolderSelectedListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.alletec.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.VPN
import com.dorvobex.purplesdk.sdkmodels.mode_code.ModelServerInfo
import com.dorvobex.purplesdk.sdknums.PSEventName
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.fragments.GeneralSetting_AutoUpdateFragment
import com.alletec.player.fragments.GeneralSetting_CatchUpSettingFragment
import com.alletec.player.fragments.GeneralSetting_OtherSettingFragment
import com.alletec.player.fragments.GeneralSetting_PlaybackSettingFragment
import com.alletec.player.fragments.ParentalControl_CategoryFragment
import com.alletec.player.fragments.ParentalControl_ChangePasswordFragment
import com.alletec.player.fragments.ParentalControl_PasswordFragment
import com.alletec.player.fragments.ParentalControl_SelectOptionFragment
import com.alletec.player.fragments.ParentalControl_SetPasswordFragment
import com.alletec.player.fragments.Setting_SpeedTestFragment
import com.alletec.player.fragments.ThemeSelectionFragment
import com.alletec.player.models.FetchDataModel
import com.alletec.player.models.SpinnerModel
import com.alletec.player.utils.AppConstants as Constants
import com.alletec.player.utils.updateClockFormat
import com.alletec.player.utils_base.BaseFragment
import de.blinkt.openvpn.core.OpenVPNService
import de.blinkt.openvpn.core.VpnStatus
import de.blinkt.openvpn.core.ProfileManager
import io.nn.neun.ActivitySettingBinding
import com.alletec.player.utils.AppData
import io.nn.neun.BaseActivity
import de.blinkt.openvpn.core.ConnectionStatus
import io.nn.neun.CustomDialog
import io.nn.neun.DecoderType
import io.nn.neun.LanguageAdapter
import io.nn.neun.LocaleHelper as LocaleManager
import io.nn.neun.PackageUtils
import io.nn.neun.PopupListAdapter
import io.nn.neun.PrefKeys
import io.nn.neun.SettingMenuAdapter
import io.nn.neun.SettingPagerAdapter
import io.nn.neun.SettingViewModel
import io.nn.neun.StringCallback
import io.nn.neun.TabTypes
import io.nn.neun.TimeZoneAdapter
import io.nn.neun.VpnCredentialsDialog
import io.nn.neun.VpnListAdapter
import io.nn.neun.formatTimestamp
import io.nn.neun.isUserLayoutSelection as isThemeSettingEnabled
import io.nn.neun.isUserConsentEnabled
import io.nn.neun.openFetchDataScreen
import io.nn.neun.setGridColumns
import io.nn.neun.setScaledCornerRadius
import io.nn.neun.setScaledHeight
import io.nn.neun.setScaledSize
import io.nn.neun.setScaledTextSize
import io.nn.neun.setupVerticalGrid
import io.nn.neun.showToast
import io.nn.neun.startOpenVpn
import io.nn.neun.toDisplayText
import io.nn.neun.toScaledHeight
import io.nn.neun.toScaledWidth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.TimeZone

/**
 * Acts as its own click listener for the refresh rows and the header back image (see onClick), and
 * implements StringCallback with an empty onResult.
 */
class SettingActivity :
    BaseActivity(),
    View.OnClickListener,
    StringCallback {
    /**
     * Inflated in onCreate; every method that touches views assumes onCreate has already run.
     */
    private lateinit var binding: ActivitySettingBinding

    /**
     * Koin-provided screen view model; observeViewModel subscribes to its LiveData, and it loads
     * the VPN server list.
     */
    private val viewModel: SettingViewModel by viewModel()
    /**
     * Shared by the player, time-zone and VPN popups: each show method dismisses whatever popup is
     * still open before creating its own, so this holds at most one live popup.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The fragment that onKeyDown forwards D-pad moves to; set by the general-settings tab
     * listener and by the parental-control paths.
     */
    private var currentFragment: Fragment? = null
    /**
     * Set when any settingsChangedEvent arrives and never cleared; finish() reads it to signal the
     * rest of the app.
     */
    private var needsRefresh = false
    private var isFromDashboard = false
    /**
     * When false, picking a language first asks for confirmation in a dialog; when true, the
     * language applies at once.
     */
    private var isLanguageSelectable = false
    /**
     * Created in onCreate and replaced each time the theme entry is picked, so it always refers to
     * the instance currently placed in the theme container.
     */
    private lateinit var themeSelectionFragment: ThemeSelectionFragment

    /**
     * Set true on LEVEL_CONNECTED, false on the in-between levels in handleVpnState, and false
     * again in resetVpnState.
     */
    private var isVpnConnected = false
    /**
     * Non-null only while the bind made in onResume is connected; disconnectVpn uses it to stop
     * the tunnel.
     */
    private var vpnService: OpenVPNService? = null
    /**
     * Holds bindService's result so that onPause unbinds only after a successful bind; unbinding a
     * connection that was never bound throws.
     */
    private var isBound = false
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    private var statusReceiver: BroadcastReceiver? = null
    /**
     * The staged zone; it starts as the stored zone, so save without a pick keeps it.
     */
    private var timeZoneId: String = AppData.getString(PrefKeys.KEY_SETTINGS_TIME_ZONE, Constants.getDefaultTimeZone())
    /**
     * Every zone ID the JVM knows, each labelled with its offset as of construction time. A zone
     * that is in daylight saving at that moment shows its summer offset.
     */
    var timeZones: ArrayList<SpinnerModel> = buildTimeZoneList(TimeZone.getAvailableIDs())
    /**
     * Adapter position of the selected menu row, -1 before any selection; onKeyDown uses it to
     * detect UP on the top row.
     */
    private var scrollPosition = -1
    /**
     * Setting type number from the isFrom extra; when set, that menu entry is selected on start
     * instead of the first row.
     */
    private var sourceFrom = -1
    /**
     * The VPN the pane points at: a list entry the user picked, the first list entry, or the
     * stored connected VPN.
     */
    private var currentVpn = VPN()
    /**
     * Written by fetchVpnConfigText on an IO thread and read by connectVpn on the main thread
     * afterwards; the withContext switch in loadVpnConfigFile puts the two in that order.
     */
    private var vpnConfigText = ""

    /**
     * Bound in onResume and unbound in onPause; the local binder hands out the running
     * OpenVPNService instance directly.
     */
    private val vpnServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // The cast relies on the binder being OpenVPNService's LocalBinder, which is what
                // the in-process bind from onResume returns.
                vpnService = (service as OpenVPNService.LocalBinder).service
            }

            // Called when the service's connection is lost, not on unbind; clearing the reference
            // makes disconnectVpn skip stopVPN.
            override fun onServiceDisconnected(name: ComponentName) {
                vpnService = null
            }
        }

    /**
     * Registered as a property initializer, so it exists before the activity reaches STARTED, as
     * the Activity Result API requires. Only a granted consent (RESULT_OK) continues to the config
     * download and connection.
     */
    private val vpnPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // Uses currentVpn as it stands when consent returns, so a popup pick made before
                // the tap is the one connected.
                loadVpnConfigFile(currentVpn.url)
            }
        }

    /**
     * Turns each zone ID into a SpinnerModel that holds the ID and a label of the form "
     * GMT+HH:MM" or " GMT-HH:MM", built from the offset as of now.
     */
    fun buildTimeZoneList(idArray: Array<String>): ArrayList<SpinnerModel> {
        val timeZones = ArrayList<SpinnerModel>()
        for (id in idArray) {
            val timeZone = TimeZone.getTimeZone(id)
            // The offset is taken at the current instant in that zone, so it includes any daylight
            // saving in effect now.
            val offset = timeZone.getOffset(Calendar.getInstance(timeZone).timeInMillis)
            // Integer division truncates toward zero and abs drops the sign, so the sign comes
            // only from the offset test below. 19800000 ms gives 5 hours and 330 % 60 = 30
            // minutes, shown as "05:30". -12600000 ms gives -3 and -210 % 60 = -30, shown as
            // "03:30" with a minus.
            val offsetText = String.format("%02d:%02d", Math.abs(offset / 3600000), Math.abs((offset / 60000) % 60))
            val gmt = " GMT" + (if (offset >= 0) "+" else "-") + offsetText
            timeZones.add(
                SpinnerModel().apply {
                    gmtName = timeZone.id
                    gmttime = gmt
                },
            )
        }
        return timeZones
    }

    /**
     * Builds a fresh pager of the four general-settings pages each time the menu entry is picked.
     * currentFragment follows the selected tab so that DPAD_DOWN in onKeyDown can hand focus to
     * that page.
     */
    private fun setupGeneralTabs() {
        val viewPagerAdapter = SettingPagerAdapter(this@SettingActivity)
        viewPagerAdapter.apply {
            addPage(GeneralSetting_AutoUpdateFragment.newInstance(), resources.getString(R.string.auto_updates))
            addPage(GeneralSetting_CatchUpSettingFragment.newInstance(), resources.getString(R.string.catchup_setting))
            addPage(GeneralSetting_PlaybackSettingFragment.newInstance(), resources.getString(R.string.playback_setting))
            addPage(GeneralSetting_OtherSettingFragment.newInstance(), resources.getString(R.string.other_setting))
        }
        binding.tabLayoutGeneral.setSelectedTabIndicator(R.drawable.tab_indicator)
        binding.tabLayoutGeneral.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        // The lookup is by title, which matches the tab text because the mediator
                        // below sets that text from the same adapter's getPageTitle.
                        currentFragment = viewPagerAdapter.getFragment(tab.text.toString())
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }
            },
        )
        binding.viewPagerGeneral.adapter = viewPagerAdapter
        // attach() runs after the adapter is set, because TabLayoutMediator needs the ViewPager2
        // adapter in place when it attaches.
        TabLayoutMediator(binding.tabLayoutGeneral, binding.viewPagerGeneral) { tab, position ->
            tab.text = viewPagerAdapter.getPageTitle(position)
        }.attach()
    }

    /**
     * Fills the two-column language grid with the stored language code marked. Choosing a language
     * stores its code, switches the locale, returns RESULT_OK to the caller and closes the screen.
     * This happens either at once or after the confirm dialog, depending on isLanguageSelectable.
     */
    private fun setupLanguageList() {
        val languageList = appViewModel.languageList()
        val adapter =
            LanguageAdapter(
                false,
                AppData.getString(PrefKeys.KEY_CURRENT_LANGUAGE_CODE, "en"),
                languageList,
            ) { language ->
                if (isLanguageSelectable) {
                    // A null code is stored as an empty string, while the locale falls back to en.
                    AppData.putString(PrefKeys.KEY_CURRENT_LANGUAGE_CODE, language.languageCode ?: "")
                    LocaleManager.setLocale(this, language.languageCode ?: "en")
                    // RESULT_OK is reported to whatever started this activity for a result, before
                    // finish() runs the change signal.
                    setResult(RESULT_OK)
                    finish()
                } else {
                    // The cancel action has an empty body, so nothing is stored and the screen
                    // stays open.
                    CustomDialog.Builder()
                        .setTitle(resources.getString(R.string.apply_language))
                        .setMessage(resources.getString(R.string.apply_language_message))
                        .setPositiveButton(resources.getString(R.string.apply_language)) {
                            AppData.putString(PrefKeys.KEY_CURRENT_LANGUAGE_CODE, language.languageCode ?: "")
                            LocaleManager.setLocale(this, language.languageCode ?: "en")
                            setResult(RESULT_OK)
                            finish()
                        }.setNegativeButton(resources.getString(R.string.cancel)) {
                        }.show(this)
                }
            }

        binding.vgvChooseLanguage.apply {
            setGridColumns(2)
            this.adapter = adapter
            // Scrolling waits 500 ms so the grid has laid out its items. The bounds check skips
            // the scroll when no language matched (-1) or the index is past the list.
            postDelayed(
                {
                    if (adapter.selectedPosition() != -1 && languageList.size > adapter.selectedPosition()) {
                        binding.vgvChooseLanguage.smoothScrollToPosition(adapter.selectedPosition())
                    }
                },
                500,
            )
        }
    }

    /**
     * Hides every right-hand pane, then shows only the given one; null leaves all of them hidden.
     * A new pane has to be added to this list, or it stays visible under the others.
     */
    private fun showOnlyLayout(layout: View?) {
        binding.layoutAccountInfo.isVisible = false
        binding.layoutStreamFormat.isVisible = false
        binding.layoutParentalControl.isVisible = false
        binding.layoutDeviceType.isVisible = false
        binding.layoutPlayerSelection.isVisible = false
        binding.layoutExternalPlayer.isVisible = false
        binding.layoutTimeFormat.isVisible = false
        binding.layoutClearCache.isVisible = false
        binding.layoutChangeLanguage.isVisible = false
        binding.layoutPrivacyPolicy.isVisible = false
        binding.layoutCheckUpdate.isVisible = false
        binding.layoutFragmentContainer.isVisible = false
        binding.layoutGeneralSetting.isVisible = false
        binding.layoutRefreshData.isVisible = false
        binding.layoutRemoveAds.isVisible = false
        binding.layoutUserConsent.isVisible = false
        binding.layoutVpn.isVisible = false
        binding.layoutFragmentThemeSelection.isVisible = false
        layout?.isVisible = true
    }

    // A container holds one page: the page a repeated menu pick left there is removed first.
    private fun showFragment(fragment: Fragment, id: Int) {
        // commitNow runs the removal synchronously, so it has finished before addFragment puts the
        // new page into the same container.
        supportFragmentManager.findFragmentById(id)?.let { supportFragmentManager.beginTransaction().remove(it).commitNow() }
        addFragment(fragment, id)
    }

    /**
     * Routes the five refresh rows and the header back image to onClick.
     */
    fun setupClickListeners() {
        binding.layoutRefreshLive.setOnClickListener(this)
        binding.layoutRefreshEpg.setOnClickListener(this)
        binding.layoutRefreshMovie.setOnClickListener(this)
        binding.layoutRefreshSeries.setOnClickListener(this)
        binding.layoutRefreshAll.setOnClickListener(this)
        binding.includeHeaderLayout.imgSettingBack.setOnClickListener(this)
    }

    /**
     * Applied only when the app view model reports a mobile device. It scales the menu's margins
     * and padding, the title height and text, the pane's corner radius, and the radio controls and
     * their labels.
     */
    fun applyTabletLayout() {
        binding.vgvSetting.apply {
            (layoutParams as ViewGroup.MarginLayoutParams).apply {
                marginStart = 30.toScaledWidth()
                marginEnd = 25.toScaledWidth()
                bottomMargin = 25.toScaledHeight()
            }
            setPadding(0, 120.toScaledHeight(), 0, 0)
        }

        binding.txtSettingTitle.apply {
            setScaledHeight(100)
        }

        binding.txtSettingTitle.apply {
            setScaledTextSize(17)
        }

        binding.layoutRight.apply {
            setScaledCornerRadius(30)
        }

        binding.radio24H.apply {
            setScaledSize(54)
        }

        binding.radio12H.apply {
            setScaledSize(54)
        }

        binding.txt24H.apply {
            setScaledTextSize(12)
        }

        binding.txt12H.apply {
            setScaledTextSize(12)
        }

        binding.radioTv.apply {
            setScaledSize(54)
        }

        binding.radioMobile.apply {
            setScaledSize(54)
        }

        binding.txtTv.apply {
            setScaledTextSize(12)
        }

        binding.txtMobile.apply {
            setScaledTextSize(12)
        }

        binding.txtDeviceTypeTitle.apply {
            setScaledTextSize(15)
        }
    }

    /**
     * Subscribes to the four LiveData streams this screen reacts to; every observer is tied to the
     * activity lifecycle.
     */
    fun observeViewModel() {
        viewModel.finishEvent.observe(this) { shouldFinish ->
            if (shouldFinish == true) {
                finish()
            }
        }

        // The view model's code picks the parental-control page: 0 set password, 1 password entry,
        // 2 change password, 3 categories, 4 option list. The page becomes currentFragment so that
        // key handling can reach it.
        viewModel.parentalControlScreen.observe(this) { parentalControlOpenFlag ->
            when (parentalControlOpenFlag) {
                3 -> currentFragment = ParentalControl_CategoryFragment.newInstance()
                2 -> currentFragment = ParentalControl_ChangePasswordFragment.newInstance()
                1 -> currentFragment = ParentalControl_PasswordFragment.newInstance()
                4 -> currentFragment = ParentalControl_SelectOptionFragment.newInstance()
                0 -> currentFragment = ParentalControl_SetPasswordFragment.newInstance()
            }
            if (currentFragment != null) {
                showFragment(currentFragment!!, R.id.parental_control_container)
            }
        }

        viewModel.settingsChangedEvent.observe(this) {
            // Only records the change; the signal goes out once, from finish().
            needsRefresh = true
        }

        // Hides the loader started by the VPN menu entry whatever the result; setupVpnLayout
        // decides whether the pane is shown.
        viewModel.vpnList.observe(this) { data ->
            hideLoader()
            setupVpnLayout(data)
        }
    }

    /**
     * Fills the player pane from AppData, using the same defaults the reset button writes. It then
     * wires every picker to one listener that dispatches by view ID.
     */
    private fun openPlayerSettings() {
        binding.txtStreamFormat.text = AppData.getString(PrefKeys.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
        binding.txtLivePlayer.text = AppData.getString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, Constants.DEFAULT_PLAYER)
        binding.txtMoviePlayer.text = AppData.getString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_MOVIE, Constants.DEFAULT_PLAYER)
        binding.txtSeriesPlayer.text = AppData.getString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_SERIES, Constants.DEFAULT_PLAYER)
        binding.txtEpgPlayer.text = AppData.getString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_EPG, Constants.DEFAULT_PLAYER)
        // Catch-up is the only player whose default depends on the device: the native player on
        // mobile, VLC otherwise. The reset branch below uses the same rule.
        binding.txtCatchupPlayer.text =
            AppData.getString(
                PrefKeys.KEY_SETTINGS_PLAYER_FOR_CATCHUP,
                if (appViewModel.isMobileDevice()) Constants.PLAYER_NATIVE else Constants.PLAYER_VLC,
            )
        binding.txtCloudshiftPlayer.text = AppData.getString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, Constants.DEFAULT_PLAYER)

        // Buffer length is stored in milliseconds, in steps of 10000. Any stored value outside
        // 10000 to 50000 is shown with the 10 s label.
        val exoBufferDuration = AppData.getInt(PrefKeys.KEY_EXO_MAX_BUFFER_DURATION, 10000)
        when (exoBufferDuration) {
            10000 -> binding.txtBufferDuration.text = resources.getString(R.string.buffer_duration_10s)
            20000 -> binding.txtBufferDuration.text = resources.getString(R.string.buffer_duration_20s)
            30000 -> binding.txtBufferDuration.text = resources.getString(R.string.buffer_duration_30s)
            40000 -> binding.txtBufferDuration.text = resources.getString(R.string.buffer_duration_40s)
            50000 -> binding.txtBufferDuration.text = resources.getString(R.string.buffer_duration_50s)
            else -> binding.txtBufferDuration.text = resources.getString(R.string.buffer_duration_10s)
        }
        // A stored decoder value that matches neither name leaves the label as it was.
        when (AppData.getString(PrefKeys.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm)) {
            DecoderType.HARDWARE_DECODER.nm -> binding.txtDecoder.text = resources.getString(R.string.hardware_decoder)
            DecoderType.SOFTWARE_DECODER.nm -> binding.txtDecoder.text = resources.getString(R.string.software_decoder)
        }

        val playerClickListener =
            View.OnClickListener { v ->
                when (v?.id) {
                    // All picker views open the same popup; showPlayerPopup chooses the options by
                    // which view was tapped.
                    R.id.txt_stream_format,
                    R.id.txt_live_player,
                    R.id.txt_movie_player,
                    R.id.txt_series_player,
                    R.id.txt_epg_player,
                    R.id.txt_cloudshift_player,
                    R.id.txt_catchup_player,
                    R.id.txt_decoder,
                    R.id.txt_buffer_duration,
                    -> showPlayerPopup(v)
                    // Reset writes every default to AppData and mirrors it in the labels at once,
                    // so the pane does not need to be reopened.
                    R.id.btn_reset_player -> {
                        val catchupPlayer =
                            if (appViewModel.isMobileDevice()) Constants.PLAYER_NATIVE else Constants.PLAYER_VLC
                        AppData.putString(PrefKeys.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, "ts")
                        AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, Constants.DEFAULT_PLAYER)
                        AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_MOVIE, Constants.DEFAULT_PLAYER)
                        AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_SERIES, Constants.DEFAULT_PLAYER)
                        AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_EPG, Constants.DEFAULT_PLAYER)
                        AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_CATCHUP, catchupPlayer)
                        AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, Constants.DEFAULT_PLAYER)
                        AppData.putInt(PrefKeys.KEY_EXO_MAX_BUFFER_DURATION, 10000)
                        AppData.putString(PrefKeys.KEY_APP_PLAYER_DECODER, DecoderType.HARDWARE_DECODER.nm)
                        binding.txtStreamFormat.text = "ts"
                        binding.txtLivePlayer.text = Constants.DEFAULT_PLAYER
                        binding.txtMoviePlayer.text = Constants.DEFAULT_PLAYER
                        binding.txtSeriesPlayer.text = Constants.DEFAULT_PLAYER
                        binding.txtEpgPlayer.text = Constants.DEFAULT_PLAYER
                        binding.txtCloudshiftPlayer.text = Constants.DEFAULT_PLAYER
                        binding.txtCatchupPlayer.text = catchupPlayer
                        binding.txtBufferDuration.text = resources.getString(R.string.buffer_duration_10s)
                        binding.txtDecoder.text = resources.getString(R.string.hardware_decoder)
                    }
                }
            }
        binding.apply {
            txtStreamFormat.setOnClickListener(playerClickListener)
            txtLivePlayer.setOnClickListener(playerClickListener)
            txtMoviePlayer.setOnClickListener(playerClickListener)
            txtSeriesPlayer.setOnClickListener(playerClickListener)
            txtEpgPlayer.setOnClickListener(playerClickListener)
            txtCloudshiftPlayer.setOnClickListener(playerClickListener)
            txtCatchupPlayer.setOnClickListener(playerClickListener)
            txtDecoder.setOnClickListener(playerClickListener)
            txtBufferDuration.setOnClickListener(playerClickListener)
            btnResetPlayer.setOnClickListener(playerClickListener)
        }
    }

    /**
     * Shows the stored zone's ID and offset label. The loop does not stop at a match and rereads
     * AppData for each entry. When no entry matches, the label keeps its previous text.
     */
    fun updateTimeZoneLabel() {
        if (timeZones.isNotEmpty()) {
            for (i in timeZones.indices) {
                if (timeZones[i].gmtName == AppData.getString(PrefKeys.KEY_SETTINGS_TIME_ZONE, Constants.getDefaultTimeZone())) {
                    binding.selectedTimeZone.text = timeZones[i].gmtName + "-" + timeZones[i].gmttime
                }
            }
        }
    }

    /**
     * Builds the ordered menu of setting type numbers, then maps a picked type to its pane.
     * Example: a non-M3U login with theme selection and consent enabled gets 0, 15, 2, 19, 3, 4,
     * 6, 7, 8, 9, 11, 12, 13, 14, 17. An M3U login loses the leading 0, and disabled consent loses
     * the trailing 17.
     */
    fun setupSettingList() {
        val commonSettingList = listOf(19, 3, 4, 6, 7, 8, 9, 11, 12, 13)
        val settingList = arrayListOf(0, 15)
        if (isThemeSettingEnabled()) {
            settingList.add(2)
        }

        settingList.addAll(commonSettingList)

        settingList.add(14)
        settingList.add(17)
        // M3U logins have no account info entry
        if (appViewModel.isM3uLogin()) {
            // Index 0 holds type 0 at this point, because 0 is added first.
            settingList.removeAt(0)
        }
        // Drops the user consent entry
        if (!isUserConsentEnabled()) {
            // 17 is the last element at this point, so removing the last index drops exactly that
            // entry.
            settingList.removeAt(settingList.lastIndex)
        }

        // On each pick, the header title is set from SETTING_NAME indexed by type, an analytics
        // event is logged, and the right-hand pane is switched.
        val settingAdapter =
            SettingMenuAdapter(this@SettingActivity, appViewModel.isMobileDevice(), settingList, { it }) { settingType ->
                val title =
                    resources.getString(
                        Constants.SETTING_NAME[settingType],
                    )
                setHeaderTitle(title)
                // Only types that have a TabTypes entry are logged; the size check keeps the array
                // index in range.
                if (TabTypes.values().size > settingType) {
                    PurpleSDK.getCountly().recordEvent(PSEventName.SETTING.name, TabTypes.values()[settingType].nm)
                }
                when (settingType) {
                    // Account info
                    0 -> {
                        showOnlyLayout(binding.layoutAccountInfo)
                        // Account data is reloaded on every pick, so the pane shows the current
                        // playlist's values.
                        loadAccountInfo()
                    }
                    // Stream format
                    1 -> {
                        showOnlyLayout(binding.layoutStreamFormat)
                        openStreamFormat()
                    }
                    // Theme selection
                    2 -> {
                        showOnlyLayout(binding.layoutFragmentThemeSelection)
                        // A new theme fragment on each pick keeps themeSelectionFragment pointing
                        // at the instance showFragment puts into the container.
                        themeSelectionFragment = ThemeSelectionFragment.newInstance()
                        showFragment(themeSelectionFragment, R.id.theme_selection_container)
                    }
                    // Parental control
                    3 -> {
                        showOnlyLayout(binding.layoutParentalControl)
                        // An empty stored password means none has been set yet. Otherwise the
                        // app-wide unlock state decides between asking for the password and
                        // showing the options.
                        val fragment: BaseFragment =
                            if (AppData.getString(PrefKeys.KEY_PARENTAL_CONTROL_PWD).isEmpty()) {
                                ParentalControl_SetPasswordFragment.newInstance()
                            } else if (!appViewModel.isParentalUnlocked()) {
                                ParentalControl_PasswordFragment.newInstance()
                            } else {
                                ParentalControl_SelectOptionFragment.newInstance()
                            }
                        currentFragment = fragment
                        showFragment(fragment, R.id.parental_control_container)
                    }
                    // Player selection
                    4 -> {
                        showOnlyLayout(binding.layoutPlayerSelection)
                        openPlayerSettings()
                    }
                    // External player
                    5 -> showOnlyLayout(binding.layoutExternalPlayer)
                    // Time format
                    6 -> {
                        showOnlyLayout(binding.layoutTimeFormat)
                        openTimeFormat()
                    }
                    // Clear cache
                    7 -> {
                        showOnlyLayout(binding.layoutClearCache)
                        // Reassigning replaces any earlier listener, so repeated picks do not
                        // stack cache clears.
                        binding.btnClearCache.setOnClickListener {
                            clearAppCache()
                        }
                    }
                    // Change language
                    8 -> {
                        showOnlyLayout(binding.layoutChangeLanguage)
                        // Rebuilds the grid each time, so the marked language always reflects the
                        // stored code.
                        setupLanguageList()
                    }
                    // Privacy policy
                    9 -> {
                        showOnlyLayout(binding.layoutPrivacyPolicy)
                        // Setting a WebViewClient keeps link navigation inside this WebView
                        // instead of handing it to a browser.
                        binding.webViewPrivacyPolicy.settings.javaScriptEnabled = true
                        binding.webViewPrivacyPolicy.webViewClient =
                            object : WebViewClient() {}
                        // An empty configured URL shows a toast and leaves the WebView with
                        // whatever it had loaded before.
                        if (appViewModel.appConfig().web_privacy_policy.isEmpty()) {
                            Toast.makeText(this, resources.getString(R.string.privacy_policy_not_found), Toast.LENGTH_SHORT).show()
                        } else {
                            binding.webViewPrivacyPolicy.loadUrl(appViewModel.appConfig().web_privacy_policy)
                        }
                    }
                    // Check update
                    10 -> showOnlyLayout(binding.layoutCheckUpdate)
                    // Speed test
                    11 -> {
                        showOnlyLayout(binding.layoutFragmentContainer)
                        showFragment(Setting_SpeedTestFragment.newInstance(), R.id.speed_test_container)
                    }
                    // General setting
                    12 -> {
                        showOnlyLayout(binding.layoutGeneralSetting)
                        // Each pick creates a new pager adapter and a new tab listener for the
                        // same views.
                        setupGeneralTabs()
                    }
                    // Refresh data
                    13 -> {
                        showOnlyLayout(binding.layoutRefreshData)
                        // An M3U login has a single playlist to refresh, so the live row is
                        // relabelled and the movie, series and all rows are hidden. The else
                        // branch shows them again for other logins.
                        if (appViewModel.isM3uLogin()) {
                            binding.txtRefreshLive.text = resources.getString(R.string.refresh_playlist)
                            binding.imgRefreshLive.setBackgroundResource(R.drawable.bg_refresh_playlist)
                            binding.layoutRefreshMovie.isVisible = false
                            binding.layoutRefreshSeries.isVisible = false
                            binding.layoutRefreshAll.isVisible = false
                        } else {
                            binding.layoutRefreshMovie.isVisible = true
                            binding.layoutRefreshSeries.isVisible = true
                            binding.layoutRefreshAll.isVisible = true
                        }
                    }
                    // System settings
                    14 -> {
                        // Opens the system settings without changing the right-hand pane. When the
                        // TV settings app is installed it is targeted by explicit component in a
                        // new task; otherwise the generic settings action is used. A launch
                        // failure is only logged.
                        try {
                            var intent = Intent()
                            if (PackageUtils.isPackageInstalled(this, "com.android.tv.settings")) {
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intent.component = ComponentName("com.android.tv.settings", "com.android.tv.settings.MainSettings")
                            } else {
                                intent = Intent(Settings.ACTION_SETTINGS)
                            }
                            startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Device type
                    15 -> {
                        showOnlyLayout(binding.layoutDeviceType)
                        // Marks the stored device type and rewires its two rows.
                        setupDeviceTypeListeners()
                    }
                    // User consent
                    17 -> {
                        showOnlyLayout(binding.layoutUserConsent)
                        // Consent defaults to true when it was never stored; each toggle is
                        // written at once.
                        binding.switchUserConsent.isChecked = AppData.getBoolean(PrefKeys.KEY_USER_CONSENT, true)
                        binding.switchUserConsent.setOnCheckedChangeListener { _, isChecked ->
                            binding.switchUserConsent.isChecked = isChecked
                            AppData.putBoolean(PrefKeys.KEY_USER_CONSENT, isChecked)
                        }
                    }
                    // VPN
                    19 -> {
                        // The pane is hidden again right after showOnlyLayout, so nothing appears
                        // until the list arrives. setupVpnLayout makes it visible only for a
                        // non-empty list.
                        showOnlyLayout(binding.layoutVpn)
                        binding.layoutVpn.isVisible = false
                        if (appViewModel.appConfig().is_vpn_on) {
                            showLoader()
                            // The result arrives through viewModel.vpnList, which observeViewModel
                            // subscribes to.
                            viewModel.loadVpnList(appViewModel.appConfig().vpn_url)
                        } else {
                            showToast(resources.getString(R.string.no_permission))
                        }
                    }
                }
            }
        binding.vgvSetting.adapter = settingAdapter
        binding.vgvSetting.setupVerticalGrid()
        // Selection waits for layout via post. When the screen was opened for a given type, that
        // row is scrolled into view first and selected 250 ms later, after the scroll. Otherwise
        // the first row is selected.
        binding.vgvSetting.post {
            if (sourceFrom != -1) {
                val index = settingList.indexOf(sourceFrom)
                binding.vgvSetting.scrollToPosition(index)
                Handler(Looper.getMainLooper()).postDelayed({ settingAdapter.setSelectedPosition(index) }, 250L)
            } else {
                settingAdapter.setSelectedPosition(0)
            }
        }
        // Tracks the focused row so that onKeyDown can tell when UP is pressed on the top row.
        binding.vgvSetting.setOnChildViewHolderSelectedListener(
            object : OnChildViewHolderSelectedListener() {
                override fun onChildViewHolderSelected(
                    parent: RecyclerView,
                    child: RecyclerView.ViewHolder?,
                    position: Int,
                    subposition: Int,
                ) {
                    super.onChildViewHolderSelected(parent, child, position, subposition)
                    scrollPosition = position
                }
            },
        )
    }

    /**
     * Marks the stored format, with default used when nothing is stored; a stored value other than
     * the three leaves no row marked. Each row, and the default button, writes the choice at once.
     */
    private fun openStreamFormat() {
        when (AppData.getString(PrefKeys.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "default")) {
            "ts" -> selectStreamLayout(binding.layoutTs)
            "m3u8" -> selectStreamLayout(binding.layoutM3u8)
            "default" -> selectStreamLayout(binding.layoutDefault)
        }
        binding.layoutTs.setOnClickListener {
            selectStreamLayout(binding.layoutTs)
            AppData.putString(PrefKeys.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "ts")
        }
        binding.layoutM3u8.setOnClickListener {
            selectStreamLayout(binding.layoutM3u8)
            AppData.putString(PrefKeys.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "m3u8")
        }
        binding.layoutDefault.setOnClickListener {
            selectStreamLayout(binding.layoutDefault)
            AppData.putString(PrefKeys.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "default")
        }
        binding.btnStreamFormatDefault.setOnClickListener {
            selectStreamLayout(binding.layoutDefault)
            AppData.putString(PrefKeys.KEY_SETTING_USER_SELECTED_STREAM_FORMAT, "default")
        }
    }

    /**
     * Marks the stored clock format and wires the format rows and time-zone controls. Clock format
     * changes are stored and applied to the clock immediately. A picked time zone is only staged
     * in timeZoneId until Save.
     */
    private fun openTimeFormat() {
        updateTimeZoneLabel()
        val timeFormat = AppData.getString(PrefKeys.KEY_SETTINGS_TIME_FORMAT, Constants.TIME_FORMAT_24H)
        // This uses contains rather than equality, so any stored string that holds the 24-hour
        // constant counts as 24-hour; everything else shows 12-hour.
        if (timeFormat.contains(Constants.TIME_FORMAT_24H)) {
            binding.layout24H.isSelected = true
            binding.layout12H.isSelected = false
        } else {
            binding.layout24H.isSelected = false
            binding.layout12H.isSelected = true
        }
        val twelveHourClickListener =
            View.OnClickListener { view ->
                val id = view?.id
                // One listener serves both the 12-hour row and its button; the ID check ignores
                // any other view.
                if (id == R.id.layout_12H || id == R.id.btn_12H) {
                    binding.layout12H.isSelected = true
                    binding.layout24H.isSelected = false
                    AppData.putString(PrefKeys.KEY_SETTINGS_TIME_FORMAT, Constants.TIME_FORMAT_12H)
                    // Pushes the new format to the clock through the app view model, so the change
                    // shows without leaving the screen.
                    updateClockFormat(appViewModel)
                }
            }
        binding.btn12H.setOnClickListener(twelveHourClickListener)
        binding.layout12H.setOnClickListener(twelveHourClickListener)
        binding.layout24H.setOnClickListener {
            binding.layout12H.isSelected = false
            binding.layout24H.isSelected = true
            AppData.putString(PrefKeys.KEY_SETTINGS_TIME_FORMAT, Constants.TIME_FORMAT_24H)
            updateClockFormat(appViewModel)
        }
        // The popup only stages a zone; nothing is stored until Save or Reset.
        binding.selectedTimeZone.setOnClickListener {
            showTimeZonePopup(timeZones, binding.selectedTimeZone)
        }
        binding.btnResetTimeZone.setOnClickListener {
            val todayTimezone = TimeZone.getDefault()
            // Reset stores the device's current zone and stages it.
            AppData.putString(PrefKeys.KEY_SETTINGS_TIME_ZONE, todayTimezone.id)
            timeZoneId = todayTimezone.id
            Toast.makeText(this, "Timezone Reset Successfully", Toast.LENGTH_SHORT).show()
            updateTimeZoneLabel()
            // Tells the app view model the zone changed, as Save does below.
            appViewModel.onTimeZoneChanged(true)
        }
        // Stores the staged zone, which equals the stored zone unless a popup pick or a reset
        // changed it, then notifies the app view model.
        binding.btnSaveTimeZone.setOnClickListener {
            AppData.putString(PrefKeys.KEY_SETTINGS_TIME_ZONE, timeZoneId)
            appViewModel.onTimeZoneChanged(true)
        }
    }

    /**
     * Takes the untyped list delivered by viewModel.vpnList. Non-list data or an empty list shows
     * a toast and leaves the pane hidden. Otherwise the pane is shown, the current VPN and mode
     * selections are restored, and all VPN controls are wired.
     */
    fun setupVpnLayout(data: Any?) {
        (data as? ArrayList<*>)?.let { list ->
            if (list.isEmpty()) {
                showToast(resources.getString(R.string.could_not_find_vpn))
                return
            }
            binding.layoutVpn.isVisible = true
            // Only VPN items are kept; elements of other types are dropped.
            val vpnList = ArrayList(list.filterIsInstance<VPN>())
            // A stored connected VPN takes precedence over the list and is written back to
            // AppData. With none stored, the first list entry is preselected but not stored.
            if (appViewModel.connectedVpn().country.isNotEmpty()) {
                currentVpn = appViewModel.connectedVpn()
                AppData.saveVpn(currentVpn)
                binding.selectedVpn.text = currentVpn.country + " (" + currentVpn.city + ")"
            } else if (vpnList.isNotEmpty()) {
                currentVpn = vpnList[0]
                binding.selectedVpn.text = currentVpn.country + " (" + currentVpn.city + ")"
            }
            // Mode 1 is default and mode 2 is manual. Any other stored value, including unset,
            // leaves both unselected, which blocks Connect below.
            if (AppData.getInt(PrefKeys.KEY_VPN_MODE) == 1) {
                binding.layoutVpnModeDefault.isSelected = true
                binding.layoutVpnModeManual.isSelected = false
            } else if (AppData.getInt(PrefKeys.KEY_VPN_MODE) == 2) {
                binding.layoutVpnModeDefault.isSelected = false
                binding.layoutVpnModeManual.isSelected = true
            } else {
                binding.layoutVpnModeDefault.isSelected = false
                binding.layoutVpnModeManual.isSelected = false
            }
            binding.layoutVpnAutoConnect.isSelected = AppData.getBoolean(PrefKeys.KEY_VPN_AUTO_CONNECT)
            binding.selectedVpn.setOnClickListener {
                if (vpnList.isNotEmpty()) {
                    showVpnListPopup(vpnList)
                } else {
                    showToast(resources.getString(R.string.could_not_find_vpn))
                }
            }
            binding.layoutVpnModeDefault.setOnClickListener {
                // Default mode is stored and marked at once, with no dialog.
                AppData.putInt(PrefKeys.KEY_VPN_MODE, 1)
                binding.layoutVpnModeDefault.isSelected = true
                binding.layoutVpnModeManual.isSelected = false
            }
            // Manual mode is stored and marked only from the credentials dialog's connect
            // listener; until then the previous mode stays.
            binding.layoutVpnModeManual.setOnClickListener {
                VpnCredentialsDialog.Builder()
                    .setOnConnectListener {
                        AppData.putInt(PrefKeys.KEY_VPN_MODE, 2)
                        binding.layoutVpnModeDefault.isSelected = false
                        binding.layoutVpnModeManual.isSelected = true
                    }.show(this)
            }
            // Toggles from the view's own selected state and stores the new value, so the view and
            // the stored flag stay equal.
            binding.layoutVpnAutoConnect.setOnClickListener {
                val selected = binding.layoutVpnAutoConnect.isSelected
                binding.layoutVpnAutoConnect.isSelected = !selected
                AppData.putBoolean(PrefKeys.KEY_VPN_AUTO_CONNECT, !selected)
            }
            binding.btnVpnConnect.setOnClickListener {
                // Connect requires one of the two modes to be selected.
                if (!binding.layoutVpnModeDefault.isSelected && !binding.layoutVpnModeManual.isSelected) {
                    showToast(resources.getString(R.string.not_selected_any_vpn_mode))
                    return@setOnClickListener
                }
                // An empty label shows the spinner but leaves the button text unchanged. The check
                // below therefore reads the label shown before the tap: Connect starts a
                // connection, and anything else disconnects.
                setVpnButtonText("")
                if (binding.btnVpnConnect.text == resources.getString(R.string.connect)) {
                    // The chosen VPN is stored as connected before the tunnel comes up;
                    // isSelectedVpnConnected compares against this record when status broadcasts
                    // arrive.
                    AppData.saveVpn(currentVpn)
                    appViewModel.saveConnectedVpn(currentVpn)
                    requestVpnPermission()
                } else {
                    disconnectVpn()
                }
            }
        } ?: showToast(resources.getString(R.string.could_not_find_vpn))
    }

    override fun onResult(value: String?) {}

    /**
     * When needsRefresh is set, true is pushed to the app view model's settingsChanged stream
     * before the activity closes. Both back paths, language selection and the finish event all
     * come through here.
     */
    override fun finish() {
        if (needsRefresh) {
            appViewModel.settingsChanged().onNext(true)
        }
        super.finish()
    }

    /**
     * Maps an OpenVPN connection level to the button. Connected shows Disconnect, not connected
     * shows Connect, and every in-between level shows the spinner.
     */
    fun handleVpnState(state: ConnectionStatus) {
        when (state) {
            ConnectionStatus.LEVEL_CONNECTED -> {
                isVpnConnected = true
                setVpnButtonText(resources.getString(R.string.disconnect))
            }
            ConnectionStatus.LEVEL_NOTCONNECTED -> {
                setVpnButtonText(resources.getString(R.string.connect))
            }
            else -> {
                setVpnButtonText("")
                isVpnConnected = false
            }
        }
    }

    /**
     * True only when the stored connected VPN has a country, matches currentVpn by country and
     * city, and OpenVPN reports an active tunnel. A different VPN picked in the popup therefore
     * counts as not connected.
     */
    fun isSelectedVpnConnected(): Boolean {
        if (appViewModel.connectedVpn().country.isNotEmpty() &&
            appViewModel.connectedVpn().country == currentVpn.country &&
            appViewModel.connectedVpn().city == currentVpn.city
        ) {
            return VpnStatus.isVPNActive()
        }
        return false
    }

    /**
     * Starts OpenVPN with the downloaded config. Credentials come from the manual-mode entries
     * when manual mode is selected; otherwise from the chosen VPN when it has both a username and
     * a password; otherwise from the app config. The app config must hold both values for any
     * attempt. A throw from the start call shows a generic error toast.
     */
    private fun connectVpn() {
        appViewModel.saveConnectedVpn(currentVpn)
        if (appViewModel.appConfig().vpn_user_name.isNotEmpty() && appViewModel.appConfig().vpn_password.isNotEmpty()) {
            try {
                if (binding.layoutVpnModeManual.isSelected) {
                    startOpenVpn(
                        this,
                        vpnConfigText,
                        AppData.getString(PrefKeys.KEY_VPN_MANUAL_USERNAME),
                        AppData.getString(PrefKeys.KEY_VPN_MANUAL_PASSWORD),
                    )
                } else if (currentVpn.password.isNotEmpty() && currentVpn.username.isNotEmpty()) {
                    startOpenVpn(this, vpnConfigText, currentVpn.username, currentVpn.password)
                } else {
                    startOpenVpn(
                        this,
                        vpnConfigText,
                        appViewModel.appConfig().vpn_user_name,
                        appViewModel.appConfig().vpn_password,
                    )
                }
            } catch (e: Exception) {
                showToast(resources.getString(R.string.error_occurred))
            }
        } else {
            showToast(resources.getString(R.string.could_not_connect_vpn))
        }
    }

    /**
     * VpnService.prepare returns an intent only when the user has not yet granted VPN consent to
     * this app. In that case the status is set to waiting for user input and the consent screen is
     * launched, and the flow continues in vpnPermissionLauncher. When consent was already given,
     * the config is loaded straight away.
     */
    fun requestVpnPermission() {
        val intent = VpnService.prepare(this)
        if (intent != null) {
            VpnStatus.updateStateString(
                "USER_VPN_PERMISSION",
                "",
                R.string.vpn_permission_waiting,
                ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT,
            )
            try {
                vpnPermissionLauncher.launch(intent)
            } catch (ane: ActivityNotFoundException) {
                VpnStatus.logError(R.string.vpn_not_supported)
            }
        } else {
            loadVpnConfigFile(currentVpn.url)
        }
    }

    /**
     * Marks the connected profile disconnected, then asks the bound service's management interface
     * to stop. If the service is not bound, only the profile is marked.
     */
    fun disconnectVpn() {
        ProfileManager.setConntectedVpnProfileDisconnected(this@SettingActivity)
        vpnService?.management?.stopVPN(false)
    }

    /**
     * Deletes the whole app cache tree, including the cache directory itself. The toast reports
     * whether deleteDirectory succeeded; a thrown exception is only logged.
     */
    private fun clearAppCache() {
        try {
            if (deleteDirectory(cacheDir)) {
                showToast(resources.getString(R.string.clear_cache_successfully))
            } else {
                showToast(resources.getString(R.string.error_occurred))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty string means busy: the button is hidden (INVISIBLE keeps its space) and the spinner
     * is shown. Any other string also hides the screen loader and shows the button with that
     * label.
     */
    fun setVpnButtonText(str: String) {
        if (str.isEmpty()) {
            binding.btnVpnConnect.visibility = View.INVISIBLE
            binding.progressVpn.isVisible = true
        } else {
            hideLoader()
            binding.btnVpnConnect.visibility = View.VISIBLE
            binding.progressVpn.isVisible = false
            binding.btnVpnConnect.text = str
        }
    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory. It stops at the first child that cannot be deleted and returns false,
     * leaving the rest in place. Null, or a path that is neither a file nor a directory, returns
     * true.
     */
    fun deleteDirectory(dir: File?): Boolean {
        var deleted = true
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            if (children.isNotEmpty()) {
                for (child in children) {
                    if (!deleteDirectory(File(dir, child))) {
                        return false
                    }
                }
            }
            deleted = dir.delete()
        } else if (dir != null && dir.isFile) {
            deleted = dir.delete()
        }
        return deleted
    }

    /**
     * Works like a radio group: clears both device rows, then marks the given one.
     */
    fun selectDeviceLayout(layout: LinearLayout) {
        binding.layoutTv.isSelected = false
        binding.layoutMobile.isSelected = false
        layout.isSelected = true
    }

    /**
     * Works like a radio group: clears all three format rows, then marks the given one.
     */
    fun selectStreamLayout(layout: LinearLayout) {
        binding.layoutTs.isSelected = false
        binding.layoutM3u8.isSelected = false
        binding.layoutDefault.isSelected = false
        layout.isSelected = true
    }

    /**
     * Blocking download, run on an IO coroutine by loadVpnConfigFile. The text is reset first, and
     * each line is appended followed by a space and a newline. A non-200 response leaves it empty;
     * an IOException leaves whatever was read before the failure.
     */
    private fun fetchVpnConfigText(url: String?) {
        vpnConfigText = ""
        var urlConnection: HttpURLConnection? = null
        try {
            urlConnection = URL(url).openConnection() as HttpURLConnection
            urlConnection.connect()
            if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader(InputStreamReader(BufferedInputStream(urlConnection.inputStream, 8192))).use { reader ->
                    while (true) {
                        // A null line ends the whole function; use closes the reader on the way
                        // out, and finally still disconnects.
                        val line = reader.readLine() ?: return
                        vpnConfigText = vpnConfigText + line + " \n"
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            urlConnection?.disconnect()
        }
    }

    /**
     * Downloads the config off the main thread, then switches to the main thread to start the
     * connection, which touches views and toasts. The work is tied to lifecycleScope, so the
     * main-thread step does not run once the activity is destroyed.
     */
    fun loadVpnConfigFile(url: String?) {
        lifecycleScope.launch(Dispatchers.IO) {
            fetchVpnConfigText(url)
            withContext(Dispatchers.Main) {
                connectVpn()
            }
        }
    }

    /**
     * For M3U logins, the live and EPG rows refresh as M3U requests with isM3U true. Other logins
     * refresh by stream type, and the all row passes null to ask for a full refresh. Each refresh
     * first records an analytics event.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.layout_refresh_live -> {
                if (appViewModel.isM3uLogin()) {
                    PurpleSDK.getCountly().recordEvent(PSEventName.REFRESH_DATA.name, PSLoginType.M3U.name)
                    refreshStreamData(PSStreamType.M3U, true)
                } else {
                    PurpleSDK.getCountly().recordEvent(PSEventName.REFRESH_DATA.name, PSStreamType.LIVE.nm)
                    refreshStreamData(PSStreamType.LIVE)
                }
            }
            R.id.layout_refresh_epg -> {
                if (appViewModel.isM3uLogin()) {
                    PurpleSDK.getCountly().recordEvent(PSEventName.REFRESH_DATA.name, PSLoginType.M3U.name)
                    refreshStreamData(PSStreamType.EPG, true)
                } else {
                    PurpleSDK.getCountly().recordEvent(PSEventName.REFRESH_DATA.name, PSStreamType.EPG.nm)
                    refreshStreamData(PSStreamType.EPG)
                }
            }
            R.id.layout_refresh_movie -> {
                PurpleSDK.getCountly().recordEvent(PSEventName.REFRESH_DATA.name, PSStreamType.VOD.nm)
                refreshStreamData(PSStreamType.VOD)
            }
            R.id.layout_refresh_series -> {
                PurpleSDK.getCountly().recordEvent(PSEventName.REFRESH_DATA.name, PSStreamType.SERIES.nm)
                refreshStreamData(PSStreamType.SERIES)
            }
            R.id.layout_refresh_all -> {
                PurpleSDK.getCountly().recordEvent(PSEventName.REFRESH_DATA.name, "ALL")
                refreshStreamData(null)
            }
            R.id.img_setting_back -> {
                finish()
            }
        }
    }

    /**
     * Order matters here: binding is inflated before any view work, and the extras are read before
     * setupSettingList so that sourceFrom can choose the initial row.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingBinding.inflate(layoutInflater)
        setContentRoot(binding.root)
        intent?.let {
            if (it.hasExtra("isFrom")) {
                // -1 is also the fallback, so a missing or invalid extra keeps the default
                // first-row selection.
                sourceFrom = it.getIntExtra("isFrom", -1)
            }
            if (it.hasExtra("isFromDashboard")) {
                isFromDashboard = it.getBooleanExtra("isFromDashboard", false)
            }
        }

        if (appViewModel.isMobileDevice()) {
            applyTabletLayout()
        }

        initHeader()
        // The logo and the header's right side are hidden so that only the back image is shown.
        binding.includeHeaderLayout.imgAppLogo.visibility = View.INVISIBLE
        binding.includeHeaderLayout.layoutHeaderRight.visibility = View.INVISIBLE
        binding.includeHeaderLayout.imgSettingBack.isVisible = true
        // Sets the lateinit before onKeyDown can reach it, even if the theme entry is never
        // picked.
        themeSelectionFragment = ThemeSelectionFragment.newInstance()
        setupClickListeners()
        observeViewModel()
        setupSettingList()
        // Register for broadcasts on VPN status
        val receiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    handleVpnBroadcast(intent)
                }
            }
        statusReceiver = receiver
        // From API 33 the receiver is registered as not exported, so broadcasts on the status
        // action from other apps do not reach it; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(
                receiver,
                IntentFilter(appViewModel.vpnStatusAction()),
                RECEIVER_NOT_EXPORTED,
            )
        } else {
            registerReceiver(receiver, IntentFilter(appViewModel.vpnStatusAction()))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        unregisterReceiver(statusReceiver)
    }

    /**
     * Moves D-pad focus between the menu and the panes where the default focus search would not
     * reach the intended view. Back always goes through finish(). Cases that do not return fall
     * through to the default handling.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?,
    ): Boolean {
        if (event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish()
                return true
            }
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP ->
                    if (binding.vgvSetting.hasFocus() && scrollPosition < 1) {
                        return binding.includeHeaderLayout.imgSettingBack.requestFocus()
                    }
                KeyEvent.KEYCODE_DPAD_DOWN ->
                    if (binding.layoutGeneralSetting.isVisible && binding.tabLayoutGeneral.hasFocus()) {
                        when (val fragment = currentFragment) {
                            is GeneralSetting_AutoUpdateFragment -> fragment.focusFirstItem()
                            is GeneralSetting_CatchUpSettingFragment -> fragment.focusFirstItem()
                            is GeneralSetting_PlaybackSettingFragment -> fragment.focusFirstItem()
                            is GeneralSetting_OtherSettingFragment -> fragment.focusFirstItem()
                        }
                        return true
                    }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (binding.btnStreamFormatDefault.hasFocus()) {
                        return binding.vgvSetting.requestFocus()
                    }
                    if (binding.btnResetPlayer.hasFocus()) {
                        return binding.vgvSetting.requestFocus()
                    }
                    // In the category page, LEFT first moves within the fragment and returns to
                    // the menu only when focus is already on the category list.
                    if (binding.layoutParentalControl.isVisible && binding.layoutParentalControl.hasFocus()) {
                        val fragment = currentFragment
                        if (fragment is ParentalControl_CategoryFragment) {
                            if (fragment.isFocusOnCategoryList()) {
                                return binding.vgvSetting.requestFocus()
                            }
                            fragment.moveFocus(false)
                            return true
                        }
                    } else if (binding.layoutGeneralSetting.isVisible && binding.layoutGeneralSetting.hasFocus()) {
                        val fragment = currentFragment
                        if (fragment is GeneralSetting_AutoUpdateFragment ||
                            fragment is GeneralSetting_CatchUpSettingFragment ||
                            fragment is GeneralSetting_PlaybackSettingFragment ||
                            fragment is GeneralSetting_OtherSettingFragment
                        ) {
                            return binding.vgvSetting.requestFocus()
                        }
                    } else if (binding.layoutFragmentThemeSelection.isVisible && themeSelectionFragment.hasFocusInside()) {
                        // The theme fragment reports whether it handled the move, and its answer
                        // is returned as the key result.
                        return themeSelectionFragment.moveFocusLeft()
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // RIGHT from the menu jumps into the visible pane's first control when default
                    // focus search would not.
                    if (binding.layoutRemoveAds.isVisible && binding.vgvSetting.hasFocus()) {
                        return binding.btnRemoveAds.requestFocus()
                    }
                    if (binding.layoutGeneralSetting.isVisible && binding.vgvSetting.hasFocus()) {
                        return binding.tabLayoutGeneral.requestFocus()
                    }
                    if (binding.layoutParentalControl.isVisible && binding.layoutParentalControl.hasFocus()) {
                        val fragment = currentFragment
                        if (fragment is ParentalControl_CategoryFragment) {
                            return fragment.moveFocus(true)
                        }
                    } else if (binding.layoutFragmentThemeSelection.isVisible && themeSelectionFragment.hasFocusInside()) {
                        return themeSelectionFragment.moveFocusRight()
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Unbinds only what onResume bound; the flag is cleared first, so a second pause does nothing.
     */
    override fun onPause() {
        super.onPause()
        if (isBound) {
            isBound = false
            unbindService(vpnServiceConnection)
        }
    }

    /**
     * Refreshes the shown VPN from the stored connected VPN, rebinds OpenVPNService, and sets the
     * button and status text.
     */
    override fun onResume() {
        super.onResume()
        if (appViewModel.connectedVpn().country.isNotEmpty()) {
            currentVpn = appViewModel.connectedVpn()
            AppData.saveVpn(currentVpn)
            binding.selectedVpn.text = currentVpn.country + " (" + currentVpn.city + ")"
        }
        val intent = Intent(this, OpenVPNService::class.java)
        intent.action = OpenVPNService.START_SERVICE
        // START_SERVICE with BIND_AUTO_CREATE lets the bind create the service if it is not
        // already running.
        isBound = bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE)
        if (isSelectedVpnConnected()) lifecycleScope.launch {
            // Waits one second, without holding the screen, and checks again. If the selected VPN
            // no longer reports connected after that, the stored connected VPN is cleared and the
            // UI shows "connect".
            delay(1000)
            if (!isSelectedVpnConnected()) {
                appViewModel.saveConnectedVpn(VPN())
                AppData.saveVpn(VPN())
                setVpnButtonText(resources.getString(R.string.connect))
                binding.txtVpnStatus.text = resources.getString(R.string.vpn_not_connected)
            } else {
                setVpnButtonText(resources.getString(R.string.disconnect))
                binding.txtVpnStatus.text = resources.getString(R.string.vpn_connected)
            }
        } else {
            // When the selected VPN is not the connected one, the pane shows Connect without
            // waiting.
            setVpnButtonText(resources.getString(R.string.connect))
            binding.txtVpnStatus.text = resources.getString(R.string.vpn_not_connected)
        }
    }

    /**
     * Shows a dropdown under the tapped field with that field's options, followed by a Close
     * entry. Picking an option sets the field's text and stores the choice under that field's key.
     */
    fun showPlayerPopup(anchorView: View) {
        popupWindow?.dismiss()

        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.layout_popup, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_popup)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The popup matches the field's width and is focusable, so the list receives D-pad input.
        popupWindow = PopupWindow(popupView, anchorView.width, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val streamList = ArrayList<String>()
        if (anchorView == binding.txtStreamFormat) {
            streamList.add("ts")
            streamList.add("m3u8")
        } else if (anchorView == binding.txtBufferDuration) {
            streamList.add(resources.getString(R.string.buffer_duration_10s))
            streamList.add(resources.getString(R.string.buffer_duration_20s))
            streamList.add(resources.getString(R.string.buffer_duration_30s))
            streamList.add(resources.getString(R.string.buffer_duration_40s))
            streamList.add(resources.getString(R.string.buffer_duration_50s))
        } else if (anchorView == binding.txtDecoder) {
            streamList.add(resources.getString(R.string.hardware_decoder))
            streamList.add(resources.getString(R.string.software_decoder))
        } else {
            streamList.add(Constants.PLAYER_EXO)
            streamList.add(Constants.PLAYER_NATIVE)
            // VLC is offered only when the device is not treated as mobile.
            if (!appViewModel.isMobileDevice()) {
                streamList.add(Constants.PLAYER_VLC)
            }
        }
        streamList.add(getString(R.string.close))

        val adapter =
            PopupListAdapter(streamList) { position ->
                popupWindow?.dismiss()
                // The last entry only closes the popup
                if (position in 0 until streamList.size - 1) {
                    val selected = streamList[position]
                    (anchorView as? TextView)?.text = selected
                    when (anchorView) {
                        binding.txtStreamFormat ->
                            AppData.putString(PrefKeys.KEY_SETTINGS_STREAM_FORMAT_FOR_LIVE_TV, selected)
                        binding.txtBufferDuration ->
                            AppData.putInt(PrefKeys.KEY_EXO_MAX_BUFFER_DURATION, (position + 1) * 10000)
                        binding.txtDecoder ->
                            AppData.putString(
                                PrefKeys.KEY_APP_PLAYER_DECODER,
                                if (position == 0) DecoderType.HARDWARE_DECODER.nm else DecoderType.SOFTWARE_DECODER.nm,
                            )
                        binding.txtLivePlayer -> AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_LIVE_TV, selected)
                        binding.txtMoviePlayer -> AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_MOVIE, selected)
                        binding.txtSeriesPlayer -> AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_SERIES, selected)
                        binding.txtEpgPlayer -> AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_EPG, selected)
                        binding.txtCatchupPlayer -> AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_CATCHUP, selected)
                        binding.txtCloudshiftPlayer -> AppData.putString(PrefKeys.KEY_SETTINGS_PLAYER_FOR_CLOUDSHIFT, selected)
                    }
                }
            }
        recyclerView.adapter = adapter
        popupWindow?.showAsDropDown(anchorView, 0, 0)
    }

    /**
     * Lists all zones. Picking one updates the label and stages timeZoneId, leaving AppData
     * unchanged until Save.
     */
    fun showTimeZonePopup(
        timeZones: ArrayList<SpinnerModel>,
        anchorView: View,
    ) {
        popupWindow?.dismiss()

        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.layout_popup, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_popup)
        recyclerView.layoutManager = LinearLayoutManager(this)

        popupWindow = PopupWindow(popupView, anchorView.width, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val adapter =
            TimeZoneAdapter(timeZones) { spinnerModel ->
                popupWindow?.dismiss()
                binding.selectedTimeZone.text = spinnerModel.gmtName + "-" + spinnerModel.gmttime
                timeZoneId = spinnerModel.gmtName
            }
        recyclerView.adapter = adapter
        // Scrolls to the stored zone, not the staged one, so after an unsaved pick the list still
        // opens at the saved zone.
        for (i in timeZones.indices) {
            if (timeZones[i].gmtName == AppData.getString(PrefKeys.KEY_SETTINGS_TIME_ZONE, Constants.getDefaultTimeZone())) {
                recyclerView.scrollToPosition(i)
            }
        }
        popupWindow?.showAsDropDown(anchorView, 0, 0)
    }

    /**
     * Picking only changes currentVpn and the label; nothing is stored until Connect.
     */
    fun showVpnListPopup(vpns: ArrayList<VPN>) {
        popupWindow?.dismiss()
        val inflater = applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = inflater.inflate(R.layout.layout_popup, null)
        val recyclerView = popupView.findViewById<RecyclerView>(R.id.recycler_popup)
        recyclerView.layoutManager = LinearLayoutManager(this)

        popupWindow = PopupWindow(popupView, binding.selectedVpn.width, ViewGroup.LayoutParams.WRAP_CONTENT, true)

        val adapter =
            VpnListAdapter(vpns) {
                popupWindow?.dismiss()
                currentVpn = it
                binding.selectedVpn.text = it.country + " (" + it.city + ")"
            }
        recyclerView.adapter = adapter
        popupWindow?.showAsDropDown(binding.selectedVpn, 0, 0)
    }

    /**
     * Returns the pane to a disconnected state and clears both stored VPN records, so
     * isSelectedVpnConnected reports false afterwards.
     */
    fun resetVpnState() {
        isVpnConnected = false
        setVpnButtonText(resources.getString(R.string.connect))
        binding.txtVpnStatus.text = resources.getString(R.string.vpn_not_connected)
        AppData.saveVpn(VPN())
        appViewModel.saveConnectedVpn(VPN())
    }

    /**
     * Status updates apply only while the selected VPN is the connected one. The status extra is
     * matched against ConnectionStatus names, and unknown or missing values are ignored. A
     * NOPROCESS detail status waits one second and resets the pane only if no tunnel is active by
     * then.
     */
    private fun handleVpnBroadcast(intent: Intent) {
        if (isSelectedVpnConnected()) {
            val status = intent.getStringExtra("status")
            val state = status?.let { value -> ConnectionStatus.values().firstOrNull { it.name == value } }
            if (state != null) {
                handleVpnState(state)
                binding.txtVpnStatus.text = VpnStatus.getLastCleanLogMessage(this)
            }
        }
        if (intent.getStringExtra("detailstatus") == "NOPROCESS") lifecycleScope.launch {
            delay(1000)
            if (!VpnStatus.isVPNActive()) {
                resetVpnState()
            }
        }
    }

    /**
     * Builds the FetchDataModel handed to the fetch screen. Non-M3U requests set refreshAll when
     * type is null. M3U requests instead carry the m3u flag and the current playlist's URL.
     */
    fun refreshStreamData(
        type: PSStreamType?,
        isM3U: Boolean = false,
    ) {
        val fdm = FetchDataModel()
        fdm.fromMain = true
        fdm.fromSetting = true
        fdm.mediaType = type.toString()
        if (!isM3U) {
            fdm.refreshAll = type == null
        }

        if (isM3U) {
            fdm.m3u = true
            fdm.mediaType = type.toString()
            fdm.m3uUrl = appViewModel.currentPlaylist().domainUrl
        }
        openFetchDataScreen(fdm, false)
    }

    /**
     * Code logins parse the stored JSON login data with Gson and show only status and expiry.
     * Other logins read the user record from the SDK database through a callback and fill every
     * field. Timestamps are in seconds and are multiplied by 1000 for formatTimestamp, so 86400
     * becomes 86400000 ms; a missing or non-numeric value shows N/A.
     */
    private fun loadAccountInfo() {
        if (appViewModel.isCodeLogin(appViewModel.currentPlaylist())) {
            val serverInfo = Gson().fromJson(appViewModel.currentPlaylist().codeLoginData, ModelServerInfo::class.java)
            binding.txtAccountStatus.text = serverInfo.userInfo.status.toDisplayText()
            binding.txtCreatedDate.text = "N/A"
            binding.txtExpiryDate.text =
                serverInfo.userInfo.expDate.toLongOrNull()?.let {
                    formatTimestamp(it * 1000)
                } ?: "N/A"
        } else {
            PurpleSDK.getDb().xstreamUserInfo().getXstreamUserInfo { xstreamUserInfoModel ->
                if (xstreamUserInfoModel != null) {
                    binding.apply {
                        txtPlaylistName.text = appViewModel.currentPlaylist().playlistName.toDisplayText()
                        txtUsername.text = xstreamUserInfoModel.username.toDisplayText()
                        txtAccountStatus.text = xstreamUserInfoModel.account_status.toDisplayText()
                        txtIsTrial.text = xstreamUserInfoModel.set_is_trial.toDisplayText()
                        txtActiveConnections.text = xstreamUserInfoModel.active_connection.toDisplayText()
                        txtCreatedDate.text =
                            xstreamUserInfoModel.created_at?.toLongOrNull()?.let { createdAt ->
                                formatTimestamp(createdAt * 1000)
                            } ?: "N/A"
                        txtExpiryDate.text =
                            xstreamUserInfoModel.expiry_date?.toLongOrNull()?.let { expiryDate ->
                                formatTimestamp(expiryDate * 1000)
                            } ?: "N/A"

                        txtMaxConnections.text = xstreamUserInfoModel.max_connection.toDisplayText()
                    }
                }
            }
        }
    }

    /**
     * Marks the stored device type, with TV used when unset; a value other than TV or Mobile
     * leaves neither row marked. Each tap updates the app view model's mobile flag and stores the
     * type.
     */
    private fun setupDeviceTypeListeners() {
        val deviceType = AppData.getString(PrefKeys.KEY_DEVICE_TYPE, "TV")
        if (deviceType == "TV") {
            selectDeviceLayout(binding.layoutTv)
        } else if (deviceType == "Mobile") {
            selectDeviceLayout(binding.layoutMobile)
        }

        binding.layoutTv.setOnClickListener {
            appViewModel.setMobileDevice(false)
            selectDeviceLayout(binding.layoutTv)
            AppData.putString(PrefKeys.KEY_DEVICE_TYPE, "TV")
        }

        binding.layoutMobile.setOnClickListener {
            appViewModel.setMobileDevice(true)
            selectDeviceLayout(binding.layoutMobile)
            AppData.putString(PrefKeys.KEY_DEVICE_TYPE, "Mobile")
        }
    }
}
