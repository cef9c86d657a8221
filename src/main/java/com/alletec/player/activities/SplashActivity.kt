package com.alletec.player.activities

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.media.MediaPlayer
import android.net.Uri
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.text.HtmlCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.example.alletec.R
import com.dorvobex.purplesdk.sdkcore.PurpleSDK
import com.dorvobex.purplesdk.sdkmodels.ConfigModel
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.dorvobex.purplesdk.sdknums.PSStreamType
import com.alletec.player.utils.InstallReceiver
import com.alletec.player.utils.syncAppSettings
import de.blinkt.openvpn.core.VpnStatus
import io.nn.neun.ApkDownloader
import io.nn.neun.AppDialog
import io.nn.neun.AppLogger
import io.nn.neun.BaseActivity
import de.blinkt.openvpn.core.ConnectionStatus
import io.nn.neun.PendingTask
import io.nn.neun.PrefKeys
import io.nn.neun.AppPreferences as Prefs
import io.nn.neun.ActivitySplashBinding as SplashBinding
import io.nn.neun.SplashViewModel
import io.nn.neun.isBlankValue
import io.nn.neun.isBuiltInBranding
import io.nn.neun.isEmptyValue
import io.nn.neun.isUserLayoutSelection
import io.nn.neun.openCodeLogin
import io.nn.neun.openLoggedIn
import io.nn.neun.openLogin
import io.nn.neun.openPlaylists
import io.nn.neun.openStreamList
import io.nn.neun.scaleHeight
import io.nn.neun.scaleWidth
import io.nn.neun.setTextSizeScaled
import io.nn.neun.showToast
import io.nn.neun.startOpenVpn as startVpnConnection
import io.nn.neunative.Neupop
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : BaseActivity() {
    private lateinit var binding: SplashBinding
    private var defaultRequestCode = 0x79
    private val viewModel: SplashViewModel by viewModel()
    private var apkDownloader: ApkDownloader? = null
    private var pendingCallback: PendingTask? = null
    private var isStarted = false
    private var neupopStarted = false
    private var privacyOpened = false
    private var wasPaused = false
    private var apkFile: File? = null
    private var vpnStatusReceiver: BroadcastReceiver? = null

    private val installPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
        // The unknown-sources screen answers RESULT_CANCELED even when the user allowed it, so
        // the permission itself decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && packageManager.canRequestPackageInstalls()) {
                installApks()
        }
    }

    private val sessionName = "mostly-unused"
    private val installRequestCode = 3439

    private val onboardingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            startNeupop()
        }
    }
    var vpnConfigText = ""

    private val vpnPermissionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            loadVpnConfigFile(settings.vpnServer().url)
        } else loginOrContinue()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isTaskRoot) { finish(); return }
        binding = SplashBinding.inflate(layoutInflater)
        addContentViewWithLogo(binding.root)
        settings.attach(this)
        loadLogos()
        keepScreenOn()
        settings.setVpnServer(Prefs.selectedVpnServer())
        val statusReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                onVpnStatus(intent)
            }
        }
        vpnStatusReceiver = statusReceiver
        ContextCompat.registerReceiver(this, statusReceiver, IntentFilter(settings.vpnStatusAction()), ContextCompat.RECEIVER_NOT_EXPORTED)
        setupVideo()
    }

    fun setupVideo() {
        binding.grpIAgree.visibility = View.GONE
        binding.splashLoader.visibility = View.GONE
        if (!isBuiltInBranding()) {
            if (settings.config().show_intro_video) {
                binding.videoView.visibility = View.VISIBLE
                val videoUri = Uri.parse("android.resource://$packageName/${R.raw.splash_intro}")
                binding.videoView.setVideoURI(videoUri)
                binding.videoView.start()

                binding.videoView.setOnCompletionListener { mp -> afterVideo(mp) }
                binding.videoView.setOnErrorListener { mp, what, extra -> afterVideoError(mp, what, extra) }
            } else {
                binding.videoView.visibility = View.GONE
                if (Prefs.getString(PrefKeys.KEY_DEVICE_TYPE).isNotEmpty() && Prefs.getBoolean(PrefKeys.KEY_USER_SELECT_DEFAULT_LANGUAGE)) {
                    initSession()
                } else {
                    delayToOnboarding(1000)
                }
            }
        } else {
            binding.videoView.visibility = View.VISIBLE
            val videoUri = Uri.parse("android.resource://$packageName/${R.raw.splash_intro}")
            binding.videoView.setVideoURI(videoUri)
            binding.videoView.start()

            binding.videoView.setOnCompletionListener { mp -> afterVideo(mp) }
            binding.videoView.setOnErrorListener { mp, _, _ ->
                afterVideo(mp)
                true
            }
        }
    }

    override fun onDestroy() {
        vpnStatusReceiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        wasPaused = true
    }

    override fun onResume() {
        if (wasPaused) {
            binding.videoView.visibility = View.GONE
        }
        super.onResume()
        if (wasPaused && !isStarted && !privacyOpened) {
            initSession()
        }
    }

    override fun finish() {
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AppLogger.d("app1234_treeUri", "onActivityResult")
        if (requestCode == 3 && data != null) {
            val treeUri = data.data
            if (treeUri != null) {
                Prefs.setValue(PrefKeys.KEY_EXTERNAL_STORAGE_URL, treeUri.toString())
            }
        }
    }

    fun initSession() {
        isStarted = true
        val connection = PurpleSDK.getConnection()
        connection?.let { settings.setConnection(it) }

        observeAuth()
        viewModel.loadConfig()
        settings.syncAppSettings()
        if (Prefs.getString(PrefKeys.KEY_DEVICE_TYPE).isNotEmpty()) {
            startNeupop()
        }
    }

    fun startNeupop() {
        if (neupopStarted) return
        neupopStarted = true
        val title = resources.getString(R.string.app_name)
        if (Prefs.getString(PrefKeys.KEY_DEVICE_TYPE) == "TV") {
            Neupop.Builder()
                .withPublisher("YOUR_PUBLISHER_ID")
                .withForegroundService(true)
                .build(this, title, "Watch Movies Shows and Live TV", R.drawable.notification_icon, "DashboardActivity")
                .start()
        } else {
            Neupop.Builder()
                .withPublisher("YOUR_PUBLISHER_ID")
                .withForegroundService(false)
                .build(this)
                .start()
        }
    }

    fun observeAuth() {
        viewModel.authResult().observe(this) { response ->
            AppLogger.d(TAG, "setObserver >> check authuser=$response")
            if (response is PSError) {
                response.t?.printStackTrace()
                when (response.errorCode) {
                    1 -> showToast(R.string.auth_failed)
                    2 -> showToast(R.string.auth_rejected)
                    4 -> {
                        showToast(R.string.playlist_not_found)
                        openPlaylists(false)
                        finishActivity()
                    }
                    else -> {
                        showToast(R.string.auth_failed)
                    }
                }
            } else {
                checkConnectionAfterAuth()
            }
        }

        viewModel.configResult().observe(this) { response ->
            try {
                if (response is ConfigModel) {
                    settings.setConfig(response)
                    // A forced update to a newer version runs before anything else.
                    val update = response.app_version
                    if (response.version_force_update && update != null &&
                        update.version_code > PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
                    ) {
                        downloadApk(update.version_url_apk)
                    } else applyTheme(response) {
                        vpnCheck()
                    }
                } else {
                    binding.splashLoader.visibility = View.GONE
                    AppDialog.Builder()
                        .setTitle(resources.getString(R.string.config_error_title))
                        .setMessage(resources.getString(R.string.config_error_message))
                        .setPositiveButton(resources.getString(R.string.retry)) {
                            binding.splashLoader.visibility = View.VISIBLE
                            viewModel.loadConfig()
                        }.show(this)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun checkConnectionAfterAuth() {
        try {
            val connection = PurpleSDK.getConnection() ?: return
            settings.setConnection(connection)
            binding.splashLoader.visibility = View.GONE

            openLoggedIn()
            finishActivity()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun afterVideoError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        binding.splashLoader.visibility = View.VISIBLE
        if (Prefs.getString(PrefKeys.KEY_DEVICE_TYPE).isNotEmpty() && Prefs.getBoolean(PrefKeys.KEY_USER_SELECT_DEFAULT_LANGUAGE)) {
            initSession()
        } else {
            delayToOnboarding(1000)
        }
        return true
    }

    private fun afterVideo(mp: MediaPlayer?) {
        binding.splashLoader.visibility = View.VISIBLE
        if (Prefs.getString(PrefKeys.KEY_DEVICE_TYPE).isNotEmpty() && Prefs.getBoolean(PrefKeys.KEY_USER_SELECT_DEFAULT_LANGUAGE)) {
            initSession()
        } else {
            delayToOnboarding()
        }
    }

    fun vpnEnabledCountry(): Boolean {
        return if (settings.vpnServer().country.isNotEmpty()) {
            VpnStatus.isVPNActive()
        } else {
            false
        }
    }

    fun delayToLoginFlow(time: Long = 0) {
        delayAction(7, time)
    }

    fun applyTheme(response: ConfigModel, done: () -> Unit) {
        when {
            !isUserLayoutSelection() -> {
                settings.setLayout(if (response.theme_default_layout.isEmptyValue()) "L1" else response.theme_default_layout)
                if (settings.layout() != "L1" && settings.layout() != "L2" && settings.layout() != "L4") {
                    settings.setLayout("L1")
                }
                done()
            }
            isUserLayoutSelection() -> {
                val layout = Prefs.readString(PrefKeys.KEY_USER_SELECTED_LAYOUT, "")
                settings.setLayout(layout)
                if (settings.layout() != "L1" && settings.layout() != "L2" && settings.layout() != "L4" && settings.layout() != "") {
                    settings.setLayout("L1")
                }
                done()
            }
        }
    }

    fun observeVpnStatus() {
    }

    fun loadVpnConfigFile(path: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // Fetch the VPN config text
            readRemoteText(path)
            withContext(Dispatchers.Main) {
                if (vpnConfigText.isNotEmpty()) {
                    runVpnConnect()
                } else {
                    showToast(resources.getString(R.string.something_went_wrong_in_vpn_connection))
                    loginOrContinue()
                }
            }
        }
    }

    fun startVpnProfile() {
        binding.txtVpnConnectMsg.visibility = View.VISIBLE
        val vpnIntent: Intent? = VpnService.prepare(this)

        if (vpnIntent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT)
            try {
                vpnPermissionLauncher.launch(vpnIntent)
            } catch (e: ActivityNotFoundException) {
                VpnStatus.logError(R.string.no_vpn_support)
                loginOrContinue()
            }
        } else {
            loadVpnConfigFile(settings.vpnServer().url)
        }
    }

    private fun runVpnConnect() {
        val vpnUsername = settings.config().vpn_user_name
        val vpnPassword = settings.config().vpn_password
        if (vpnUsername.isNotEmpty() && vpnPassword.isNotEmpty()) {
            try {
                val vpnMode = Prefs.getInt(PrefKeys.KEY_VPN_MODE)
                if (vpnMode == 2) {
                    val manualUsername = Prefs.getString(PrefKeys.KEY_VPN_MANUAL_USERNAME)
                    val manualPassword = Prefs.getString(PrefKeys.KEY_VPN_MANUAL_PASSWORD)
                    startVpnConnection(this, vpnConfigText, manualUsername, manualPassword)
                } else {
                    if (settings.vpnServer().password.isNotEmpty() && settings.vpnServer().username.isNotEmpty()) {
                        startVpnConnection(this, vpnConfigText, settings.vpnServer().username, settings.vpnServer().password)
                    } else {
                        startVpnConnection(this, vpnConfigText, settings.config().vpn_user_name, settings.config().vpn_password)
                    }
                }
            } catch (e: Exception) {
                showToast(resources.getString(R.string.error_occurred))
                loginOrContinue()
            }
        } else {
            showToast(resources.getString(R.string.could_not_connect_vpn))
            loginOrContinue()
        }
    }

    fun downloadApk(url: String) {
        apkDownloader = ApkDownloader(this, url, false, null, 0, false, {
            if (settings.config().version_force_update) {
                delayToLoginFlow()
            } else {
                delayAction(9)
            }
        }) { file: File? ->
            runOnUiThread {
                if (file != null) {
                    println("APP_UPDATE crash exception :: apkFile save=$file")
                    apkFile = file
                    Prefs.setValue(PrefKeys.KEY_FILE_URI, file.path)
                    println("APP_UPDATE crash exception :: apkFile save after =$apkFile")
                    println("APP_UPDATE crash exception :: apkFile save after pref=${Prefs.getString(PrefKeys.KEY_FILE_URI)}")
                    installApks()
                } else {
                    Toast.makeText(this, resources.getString(R.string.download_failed), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun installApks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !packageManager.canRequestPackageInstalls()) {
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse(String.format("package:%s", packageName))
            )
            installPermissionLauncher.launch(intent)
        }
        else {
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    println("APP_UPDATE crash exception :: apkFile=$apkFile")
                    println("APP_UPDATE crash exception :: apkFile pref=${Prefs.getString(PrefKeys.KEY_FILE_URI)}")
                    val uri = FileProvider.getUriForFile(this@SplashActivity, "$packageName.provider", File(Prefs.getString(PrefKeys.KEY_FILE_URI)))
                    installApkSession(uri)
                }catch (e: Exception){
                e.printStackTrace()
                println("APP_UPDATE crash exception :: ${Unit}")
                e.printStackTrace()
                Toast.makeText(this@SplashActivity, "Something went wrong while updating Apk.", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private suspend fun installApkSession(inputUri: Uri) {
        withContext(Dispatchers.IO) {
            val packageInstaller: PackageInstaller = applicationContext.packageManager.packageInstaller
            val resolver = applicationContext.contentResolver
            resolver.openInputStream(inputUri).use { inputStream ->
                inputStream ?: return@withContext
                val fileDesc = DocumentFile.fromSingleUri(application, inputUri)
                val fileLength = fileDesc?.length() ?: -1L
                val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                val sessionId: Int = packageInstaller.createSession(params)
                val session = packageInstaller.openSession(sessionId)
                session.openWrite(sessionName, 0, fileLength).use { outputStream ->
                    inputStream.copyTo(outputStream)
                    session.fsync(outputStream)
                }
                session.commit(
                    PendingIntent.getBroadcast(
                        application,
                        installRequestCode,
                        Intent(application, InstallReceiver::class.java),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    ).intentSender
                )
                session.close()
            }
        }
    }


    fun delayToOnboarding(time: Long = 0) {
        Handler(Looper.getMainLooper()).postDelayed({
            openOnboarding()
        }, time)
    }

    private fun openOnboarding() {
        val intent = Intent(this, OnBoardingActivity::class.java)
        intent.putExtra("startup_device_select", true)
        onboardingLauncher.launch(intent)
    }

    private fun onDelayedLogin() {
        if (Prefs.readBoolean(PrefKeys.KEY_IS_LAUNCH_PLAYLIST, false)) {
            openPlaylists(false)
            finishActivity()
        } else {
            val connection = PurpleSDK.getConnection()
            if (connection == null) {
                binding.splashLoader.visibility = View.GONE
                showCodeMode()
            } else {
                settings.setConnection(connection)

                when (connection.loginType) {
                    PSLoginType.QR_CODE, PSLoginType.MAC_KEY, PSLoginType.ACTIVATE_DEVICE, PSLoginType.USER_ID_PIN -> {
                        binding.splashLoader.visibility = View.GONE
                        if (settings.connection().playlistType == PSPlaylistType.XSTREAM)
                            startLoginFlow()
                        else if (settings.connection().playlistType == PSPlaylistType.M3U)
                            viewModel.login()
                    }

                    PSLoginType.M3U -> {
                        openStreamList(PSStreamType.LIVE)
                        finishActivity()
                    }

                    PSLoginType.XSTREAM, PSLoginType.CODELOGIN, PSLoginType.LOGIN_WITH_CODE -> {
                        startLoginFlow()
                    }

                    else -> {
                        binding.splashLoader.visibility = View.GONE
                        showCodeMode()
                        finishActivity()
                    }
                }
            }
        }
    }

    fun finishActivity() {
        finish()
    }

    fun startLoginFlow() {
        val userName: String? = settings.connection().username
        if (userName.isNullOrEmpty()) {
            binding.splashLoader.visibility = View.GONE
            openLogin(false, false)
            finishActivity()
        } else {
            Prefs.setValue(PrefKeys.CurrentDate, Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
            binding.splashLoader.visibility = View.VISIBLE
            viewModel.login()
        }
    }

    fun vpnCheck() {
        if (settings.config().is_vpn_on && Prefs.getBoolean(PrefKeys.KEY_VPN_AUTO_CONNECT)) {
            settings.setVpnServer(Prefs.selectedVpnServer())
            if (settings.vpnServer().country.isNotEmpty()) {
                startVpnProfile()
            } else {
                loginOrContinue()
            }
        } else {
            loginOrContinue()
        }
    }

    private fun loginOrContinue() {
        binding.txtVpnConnectMsg.visibility = View.GONE
        if (!isBuiltInBranding()) {
            loadLogos()
            delayToLoginFlow(2000)
        } else {
            if (Prefs.readBoolean(PrefKeys.KEY_USER_FIRST_TIME, true)) {
                showAgreement()
            } else {
                delayToLoginFlow(2000)
            }
        }
    }

    fun showCodeMode() {
        val codeModeConfigurations = PurpleSDK.getCodeModeConfigurations()
        AppLogger.log("code mode data=$codeModeConfigurations")

        when {
            codeModeConfigurations.universal -> {
                openLogin(false, true)
            }
            codeModeConfigurations.macKey -> {
                openCodeMode(5)
            }
            codeModeConfigurations.activateDevice -> {
                openCodeMode(8)
            }
            codeModeConfigurations.loginCode -> {
                openCodeMode(9)
            }
            else -> {
                openCodeMode(3)
            }
        }
        finishActivity()
    }

    fun openCodeMode(type: Int) {
        openCodeLogin(false, false, type, "splash")
    }

    fun loadLogos() {
        if (!isBuiltInBranding()) {
            AppLogger.d("CustomBaseView", "set flavor res from splash app_logo=${settings.config().app_img}")
            if (settings.config().app_img) {
                if (!settings.config().app_logo.isBlankValue())
                    Glide.with(this)
                        .load(settings.config().app_logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(binding.imgLogo)

                if (!settings.config().splash_image.isBlankValue())
                    Glide.with(this)
                        .load(settings.config().splash_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(binding.imgSplash)

                if (!settings.config().back_image.isBlankValue())
                    Glide.with(this)
                        .load(settings.config().back_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .preload()
            }
        }
    }

    private fun onVpnStatus(intent: Intent) {
        if (vpnEnabledCountry()) {
            val state = intent.getStringExtra("status")
            when (state?.let { runCatching { ConnectionStatus.valueOf(it) }.getOrNull() }) {
                ConnectionStatus.LEVEL_CONNECTED -> {
                    showToast(resources.getString(R.string.vpn_connected_successfully))
                    loginOrContinue()
                }
                ConnectionStatus.LEVEL_AUTH_FAILED -> {
                    showToast(resources.getString(R.string.vpn_auth_failed_select_another_server))
                }
                ConnectionStatus.LEVEL_NONETWORK -> {
                    showToast(resources.getString(R.string.no_internet_connection_vpn))
                    loginOrContinue()
                }
                else -> {

                }
            }
        } else {
            showToast(resources.getString(R.string.something_went_wrong_in_vpn_connection))
            loginOrContinue()
        }
    }

    // Reads the text at the given address line by line into vpnConfigText.
    private fun readRemoteText(path: String) {
        vpnConfigText = ""
        var httpURLConnection: HttpURLConnection? = null
        try {
            val url = URL(path)
            httpURLConnection = url.openConnection() as HttpURLConnection
            httpURLConnection.connect()

            if (httpURLConnection.responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader(InputStreamReader(BufferedInputStream(httpURLConnection.inputStream, 8192))).use { bufferedReader ->
                    var str: String?
                    do {
                        str = bufferedReader.readLine()
                        if (str == null) break
                        vpnConfigText = "$vpnConfigText$str \n"
                    } while (true)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            httpURLConnection?.disconnect()
        }
    }

    fun showAgreement() {
        if (settings.isThemeOn()) {
            (binding.layoutTop.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.height = scaleHeight(140)
                this.marginStart = scaleWidth(30)
                this.topMargin = 0
            }.also { binding.layoutTop.layoutParams = it }

            (binding.btnContinue.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.bottomMargin = scaleHeight(90)
            }.also { binding.btnContinue.layoutParams = it }


            (binding.txtAgreeLinks.layoutParams as ViewGroup.MarginLayoutParams).apply {
                this.marginStart = 0
            }.also { binding.txtAgreeLinks.layoutParams = it }

            setTextSizeScaled(binding.txtHeaderLayoutTitle, 15)
        }
        binding.splashLoader.visibility = View.GONE
        binding.grpIAgree.visibility = View.VISIBLE
        val html = "I agree to the <a href=" + settings.config().web_privacy_policy + "><b>Terms of Service</b></a> and <a href=" + settings.config().web_privacy_policy + "><b>Privacy Policy</b></a>"
        binding.txtAgreeLinks.text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
        binding.txtAgreeLinks.linksClickable = true
        binding.chkAgree.isChecked = true

        binding.btnAgree.isEnabled = true
        binding.btnAgree.isFocusable = true
        binding.btnAgree.requestFocus()
        binding.txtAgreeLinks.setOnClickListener {
            privacyOpened = true
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.data = Uri.parse(settings.config().web_privacy_policy)
            startActivity(browserIntent)
        }
        setLegalText(binding.txtLegalMsg)
        binding.chkAgree.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
            binding.btnAgree.isEnabled = isChecked
            binding.btnAgree.isFocusable = isChecked
        }
        binding.btnAgree.setOnClickListener {
            PurpleSDK.getCountly().logEvent("User")
            Prefs.setValue(PrefKeys.KEY_USER_FIRST_TIME, false)
            binding.splashLoader.visibility = View.VISIBLE
            binding.grpIAgree.visibility = View.GONE
            delayToLoginFlow()
        }
        binding.btnDecline.setOnClickListener { binding.chkAgree.performClick() }
        binding.btnContinue.setOnClickListener {  finishActivity() }
    }

    fun delayAction(action: Int, delay: Long = 0) {
        binding.splashLoader.visibility = View.VISIBLE
        Handler(Looper.getMainLooper()).postDelayed({
            onDelayedLogin()
        }, delay)
    }
}
