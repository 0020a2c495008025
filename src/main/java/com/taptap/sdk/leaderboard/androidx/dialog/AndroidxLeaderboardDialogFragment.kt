/*
 * Shows a leaderboard web page full-screen inside the host activity and bridges the page to native
 * features. The arguments travel as a JSON string in the fragment's bundle: newInstance writes it
 * and onCreate reads it back. onViewCreated then builds the WebView with its JS bridge handlers
 * and starts collecting the view model's URL state. Only after that does it ask the view model for
 * the leaderboard URL, and a Success state loads that URL into the WebView. Closing from the close
 * button or from the progress container finishes the whole activity, and onDestroy releases the
 * WebView container.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewFactory
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewProgress
import com.taptap.sdk.components.androidx.webview.inteceptor.DefaultInterceptor
import com.taptap.sdk.components.androidx.webview.inteceptor.RealChain
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.NativeCloseHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.OpenUserProfileDialogHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.SaveImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.ShareImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkCommonParamsHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkEnvHandler
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.databinding.DialogFragmentLeaderboardBinding
import androidx.fragment.app.viewModels
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.ILeaderboardDialogFragment
import com.taptap.sdk.leaderboard.ui.Target
import com.taptap.sdk.profile.internal.ui.UiState
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Fulfils ILeaderboardDialogFragment through show and hide. Despite the interface name, it is a
 * plain Fragment placed over the activity's content view, not a Dialog.
 */
class AndroidxLeaderboardDialogFragment : Fragment(), ILeaderboardDialogFragment {

    private lateinit var binding: DialogFragmentLeaderboardBinding
    /**
     * Assigned only when the bundle holds the JSON argument. loadData reads it unconditionally, so
     * the fragment has to be created through newInstance.
     */
    private lateinit var dialogArgs: LeaderboardDialogArguments
    private lateinit var saveImageHandler: SaveImageHandler
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    /**
     * Null until configureWebviewContainer runs. It is kept so onDestroy can clean up and destroy
     * the wrapped WebView.
     */
    private var progressWebViewContainer: TapSDKWebViewProgress.ProgressWebViewContainer? = null

    /**
     * NewInstanceFactory builds LeaderboardViewModel through its no-argument constructor. The
     * instance is scoped to this fragment.
     */
    private val viewModel: LeaderboardViewModel by viewModels {
        ViewModelProvider.NewInstanceFactory()
    }

    /**
     * May be null. In that case getAccessTokenByLoginService yields null and the page gets no
     * token.
     */
    private val loginService: LoginService? = ServiceManagerComponent.injectOrNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This key must match the one newInstance writes.
        val jsonString = arguments?.getString("extra_com_taptap_sdk_leaderboard_androidx_leaderboard")
        if (jsonString != null) {
            dialogArgs = Json.decodeFromString<LeaderboardDialogArguments>(jsonString)
        }
        // Runs before any view is built because configureWebviewContainer registers
        // saveImageHandler and expects it, together with its permission launcher, to already
        // exist.
        initSaveImageHandler()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogFragmentLeaderboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: the WebView is created and observed before loadData asks for the URL,
        // so a Success state always has a WebView to load into.
        setupObservers(configureWebviewContainer())
        loadData()

        binding.leaderboardWebClose.setDebounceClickListener {
            hide()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        progressWebViewContainer?.cleanup()
        progressWebViewContainer?.destroy()
    }

    /**
     * When target.manager is not a FragmentManager, the safe-call chain ends and nothing is shown.
     * Otherwise the fragment replaces the activity's content under TAG.
     */
    override fun show(target: Target) {
        (target.manager as? FragmentManager)?.beginTransaction()
            ?.replace(android.R.id.content, this, TAG)
            ?.commit()
    }


    /**
     * Closes by finishing the host activity, not by removing the fragment. Anything else in that
     * activity closes with it.
     */
    override fun hide() {
        requireActivity().finish()
    }

    companion object {

        private const val TAG = "com_taptap_sdk_leaderboard_androidx_leaderboard_dialog_fragment"

        /**
         * Serialises the arguments to JSON under the same key onCreate decodes, so they survive in
         * the fragment's arguments bundle.
         */
        fun newInstance(arguments: LeaderboardDialogArguments): AndroidxLeaderboardDialogFragment {
            return AndroidxLeaderboardDialogFragment().also {
                val bundle = Bundle()
                bundle.putString(
                    "extra_com_taptap_sdk_leaderboard_androidx_leaderboard",
                    Json.encodeToString(arguments)
                )
                it.arguments = bundle
            }
        }
    }

    private fun initSaveImageHandler() {
        saveImageHandler = SaveImageHandler("saveImage", requireContext())
        permissionLauncher = saveImageHandler.createPermissionLauncher(requireActivity())
        saveImageHandler.setPermissionLauncher(permissionLauncher)
    }

    /**
     * Collection runs in lifecycleScope until the fragment is destroyed. States other than Success
     * are ignored, and every Success emission reloads its URL.
     */
    private fun setupObservers(view: WebView) {
        lifecycleScope.launch {
            viewModel.webViewState.collect { state ->
                if (state is UiState.Success) {
                    view.loadUrl(state.data)
                }
            }

        }
    }

    private fun loadData() {
        viewModel.getLeaderboardUrl(dialogArgs.leaderboardId, dialogArgs.collection)
    }

    /**
     * Builds the WebView with cookies and with debugging disabled. It registers bridge handlers by
     * JS name: saveImage, openImgShareWindow, showNativeClose, openTapUserCard, tapEnv and
     * getCommonParams.
     */
    private fun configureWebviewContainer(): WebView {
        val webView = TapSDKWebViewFactory.create(requireContext().applicationContext)
            .applyTapSDKBasicSettings()
            .withDefaultWebViewClient(
                RealChain(
                    listOf(
                        DefaultInterceptor()
                    )
                )
            )
            .withDefaultWebChromeClient()
            .withCookies("https://www.rnd-host.example/", hashMapOf("skip_captcha" to "1"))
            .withWebContentsDebuggingEnabled(false)
            .registerJSBridgeHandler(saveImageHandler)
            .registerJSBridgeHandler(
                ShareImageHandler(
                    "openImgShareWindow",
                    requireContext(),
                    { TapTapLeaderboard.getShareCallback()?.onShareSuccess(it) },
                    { TapTapLeaderboard.getShareCallback()?.onShareFailed(it) })
            )
            .registerJSBridgeHandler(
                NativeCloseHandler(
                    "showNativeClose",
                    requireContext()
                ) {
                    // The page decides through showNativeClose whether the native close button is
                    // shown: true makes it visible, false removes it from layout.
                    if (it) {
                        binding.leaderboardWebClose.visible()
                    } else {
                        binding.leaderboardWebClose.gone()
                    }
                }
            )
            .registerJSBridgeHandler(
                OpenUserProfileDialogHandler(
                    "openTapUserCard",
                    requireContext()
                ) {
                    // Opens the TapTap user profile for the value the page passes, using the host
                    // activity.
                    TapTapLeaderboard.showTapUserProfile(requireActivity(), it)
                }
            )
            .registerJSBridgeHandler(
                TapSdkEnvHandler(
                    "tapEnv",
                    requireContext(),
                    LeaderboardInitializeTask.sdkOptions,
                    TapTapLeaderboard.getShareCallback() != null
                )
            )
            .registerJSBridgeHandler(
                TapSdkCommonParamsHandler(
                    "getCommonParams",
                    requireContext(),
                    LeaderboardInitializeTask.sdkOptions,
                    getAccessTokenByLoginService(loginService)
                )
            )
            .build()

        // The progress container's close callback also finishes the activity through hide.
        val container =
            TapSDKWebViewProgress.wrapWithProgressBar(requireContext(), webView, {
                hide()
            }, true)
        progressWebViewContainer = container
        // The wrapping container, not the bare WebView, goes into the layout. The bare WebView is
        // returned so setupObservers can load URLs into it.
        binding.webViewContainer.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return webView
    }

    private fun getAccessTokenByLoginService(loginService: LoginService?): String? {
        // The token object is passed to the page as a JSON string.
        return loginService?.currentTapAccount?.sdkToken?.let {
            Json.encodeToString(it)
        }
    }

}
