/*
 * Login screens for playlists entered by hand. Each subclass inflates its own layout, exposes its
 * login button and builds a ConnectionInfoModel from its fields, while the base wires the button
 * and the result. A click with a usable connection shows the loader and hands the connection to
 * the shared LoginViewModel's addPlaylist. The answer comes back through playlistResult, which the
 * base observes, clears and turns into either a completed login or an error toast. Subclasses
 * differ only in which fields are required and what the playlist name falls back to.
 */
package com.alletec.player.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.alletec.player.utils_base.BaseFragment
import com.dorvobex.purplesdk.sdkmodels.PSError
import com.dorvobex.purplesdk.sdkmodels.entity_models.ConnectionInfoModel
import com.dorvobex.purplesdk.sdknums.PSLoginType
import com.dorvobex.purplesdk.sdknums.PSPlaylistType
import com.example.alletec.R
import io.nn.neun.FragmentLoginWithoutCodeBinding
import io.nn.neun.FragmentM3uPlaylistLoginBinding
import io.nn.neun.FragmentXstreamPlaylistLoginBinding
import io.nn.neun.LoginViewModel
import io.nn.neun.showToast
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** A playlist the user types in: checks the fields, logs it in through the SDK, then signals the host. */
abstract class PlaylistLoginFragment : BaseFragment() {
    /**
     * Shared with the host activity, so playlistResult and the login-completed flag are the same
     * objects the host watches.
     */
    private val viewModel: LoginViewModel by sharedViewModel()

    /**
     * Subclasses back this with their binding, which onCreateView sets, so it is only read from
     * onViewCreated onward.
     */
    protected abstract val loginButton: View

    /** The connection the fields describe, or null while a needed field is empty. */
    protected abstract fun connection(): ConnectionInfoModel?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginButton.setOnClickListener {
            val connection = connection()
            if (connection == null) {
                activity?.showToast(getString(R.string.fill_all_fields))
            } else {
                showLoader("")
                viewModel.addPlaylist(connection)
            }
        }
        viewModel.playlistResult.observe(viewLifecycleOwner) {
            // The value is set back to null once handled, so re-observing after the view is
            // recreated does not handle the same result twice.
            if (it == null) return@observe
            dismissLoader()
            viewModel.playlistResult.value = null
            // The same messages as a refused playlist on the playlist screen.
            if (it !is PSError) viewModel.getLoginCompleted().value = true
            else activity?.showToast(getString(when (it.errorCode) {
                // Error codes 2 and 4 get their own messages; any other code falls back to
                // authentication_failed.
                2 -> R.string.auth_error_code_2
                4 -> R.string.auth_error_code_4
                else -> R.string.authentication_failed
            }))
        }
    }

    /**
     * Trims surrounding whitespace, so a field holding only spaces counts as empty.
     */
    protected fun EditText.value() = text?.trim().toString()

    /**
     * Builds a fresh connection; the login type follows the playlist type, so anything but M3U
     * logs in as XSTREAM.
     */
    protected fun playlist(name: String, url: String, user: String, pwd: String, type: PSPlaylistType) =
        ConnectionInfoModel().apply {
            playlistName = name
            domainUrl = url
            username = user
            password = pwd
            playlistType = type
            loginType = if (type == PSPlaylistType.M3U) PSLoginType.M3U else PSLoginType.XSTREAM
        }
}

/** Xtream server URL, username and password. */
class XstreamPlaylistLoginFragment : PlaylistLoginFragment() {
    private lateinit var binding: FragmentXstreamPlaylistLoginBinding
    override val loginButton: View get() = binding.btnLogin

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentXstreamPlaylistLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Server URL, username and password are all required. An empty playlist name falls back to the
     * username: name blank and user "bob" give the name "bob".
     */
    override fun connection(): ConnectionInfoModel? {
        val url = binding.edtServerUrl.value()
        val user = binding.edtLoginId.value()
        val pwd = binding.edtLoginPwd.value()
        if (url.isEmpty() || user.isEmpty() || pwd.isEmpty()) return null
        return playlist(binding.edtPlaylistName.value().ifEmpty { user }, url, user, pwd, PSPlaylistType.XSTREAM)
    }

    companion object {
        @JvmStatic
        fun newInstance() = XstreamPlaylistLoginFragment()
    }
}

/** M3U playlist URL. */
class M3uPlaylistLoginFragment : PlaylistLoginFragment() {
    private lateinit var binding: FragmentM3uPlaylistLoginBinding
    override val loginButton: View get() = binding.btnLogin

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentM3uPlaylistLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Only the URL is required; the name falls back to the URL itself, and username and password
     * are empty strings.
     */
    override fun connection(): ConnectionInfoModel? {
        val url = binding.edtPlaylistUrl.value()
        if (url.isEmpty()) return null
        return playlist(binding.edtPlaylistName.value().ifEmpty { url }, url, "", "", PSPlaylistType.M3U)
    }

    companion object {
        @JvmStatic
        fun newInstance() = M3uPlaylistLoginFragment()
    }
}

/** Username and password for the stored connection's server, which has none yet. */
class LoginWithoutCodeFragment : PlaylistLoginFragment() {
    private lateinit var binding: FragmentLoginWithoutCodeBinding
    override val loginButton: View get() = binding.btnLogin

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentLoginWithoutCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Both fields are required; only username and password are set on the connection returned by
     * prefs.connection(), so its server and other settings stay as they were.
     */
    override fun connection(): ConnectionInfoModel? {
        val user = binding.edtLoginId.value()
        val pwd = binding.edtLoginPwd.value()
        if (user.isEmpty() || pwd.isEmpty()) return null
        return prefs.connection().apply {
            username = user
            password = pwd
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() = LoginWithoutCodeFragment()
    }
}
