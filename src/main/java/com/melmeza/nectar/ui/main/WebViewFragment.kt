/*
 * Shows one of two pages in a WebView, chosen by the WEBVIEW argument. Privacy uses a string
 * resource URL, and faq uses a path under BASE_URL. A progress bar stays visible until a page
 * finishes loading. The binding exists only between onCreateView and onDestroyView. The page
 * client reads the nullable field, so a callback that arrives after teardown does nothing.
 */
package com.melmeza.nectar.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.melmeza.nectar.R
import com.melmeza.nectar.databinding.FragmentWebviewBinding
import com.melmeza.nectar.utils.toggleDarkModeIfSupported

class WebViewFragment: BaseFragment() {

    private var _binding: FragmentWebviewBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentWebviewBinding.inflate(layoutInflater, container, false)

        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.progressBar.show()
        val page = arguments?.getString(WEBVIEW)
        // Only the FAQ and PRIVACY_POLICY keys pass; a missing, empty or other argument throws
        // IllegalArgumentException.
        if(page != null && page.isNotEmpty() && (page == FAQ || page == PRIVACY_POLICY)) {
            val url = if(page == PRIVACY_POLICY) {
                getString(R.string.privacy_policy_url)
            } else {
                "$BASE_URL/${page}"
            }

            binding.webView.loadUrl(url)
            binding.webView.toggleDarkModeIfSupported()
            // Hides the progress bar once a page finishes loading, if the view is still there.
            binding.webView.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    _binding?.progressBar?.hide()
                    super.onPageFinished(view, url)
                }
            }
        } else throw IllegalArgumentException()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        const val WEBVIEW = "WEBVIEW"
        const val PRIVACY_POLICY = "privacy"
        const val FAQ = "faq"
        const val BASE_URL = "https://site.example"
    }
}
