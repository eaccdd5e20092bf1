package com.meltarix.portal.ui.maildetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.html.HtmlSanitizer
import com.meltarix.portal.model.Folder

/** Shows the body of one mail (or the inbox ad it stands for), through [MailViewFragmentViewModel]. */
class MailViewFragment : Fragment() {

    val viewModel: MailViewFragmentViewModel by lazy {
        val args = requireArguments()
        val folder = if (args.containsKey(MailViewActivity.EXTRA_FOLDER_ID)) {
            Folder.ImapFolder(args.getLong(MailViewActivity.EXTRA_FOLDER_ID))
        } else {
            null
        }
        val app = (requireActivity().application as MailApplication).appComponent
        val factory = MailViewFragmentViewModelFactory(app, args.getLong(MailViewActivity.EXTRA_MAIL_ID), folder)
        ViewModelProvider(this, factory)[MailViewFragmentViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        WebView(requireContext()).apply { settings.blockNetworkImage = true }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val webView = view as WebView
        viewModel.mailBodyItem.observe(viewLifecycleOwner) { item ->
            val bodyUri = if (item.bodyUri.isPresent) item.bodyUri.value else null
            if (item.text.isNullOrEmpty() && bodyUri != null) {
                webView.loadUrl(bodyUri)
            } else {
                webView.loadDataWithBaseURL(bodyUri, item.text.orEmpty(), "text/html", "UTF-8", null)
            }
        }
        viewModel.inboxAdLiveData.observe(viewLifecycleOwner) { ad ->
            webView.loadDataWithBaseURL(null, HtmlSanitizer.htmlify(ad.title + "\n\n" + ad.text), "text/html", "UTF-8", null)
        }
        viewModel.loadExternalContent.observe(viewLifecycleOwner) { webView.settings.blockNetworkImage = !it }
        viewModel.loadMail()
    }

    override fun onResume() {
        super.onResume()
        viewModel.setFragmentVisible(true)
    }

    override fun onPause() {
        viewModel.setFragmentVisible(false)
        super.onPause()
    }
}
