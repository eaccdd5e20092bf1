package com.meltarix.portal.ui.maildetails

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.html.HtmlSanitizer
import com.meltarix.portal.model.Folder
import de.web.mobile.android.mail.R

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
        inflater.inflate(R.layout.fragment_mail_view, container, false).apply {
            requireViewById<WebView>(R.id.mail_view_body).settings.apply {
                blockNetworkImage = true
                allowFileAccess = true // the body is a local file
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val webView = view.requireViewById<WebView>(R.id.mail_view_body)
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
        observePgp(view)
        viewModel.loadMail()
    }

    /** Decryption (password, errors, signature), the sender's key import and the PGP activation prompt. */
    private fun observePgp(view: View) {
        val signature = view.requireViewById<TextView>(R.id.mail_view_pgp_signature)
        val keyImport = view.requireViewById<Button>(R.id.mail_view_pgp_key_import)
        fun toast(text: String) = Toast.makeText(requireContext(), text, Toast.LENGTH_LONG).show()
        keyImport.setOnClickListener { viewModel.downloadAndImportPublicKey() }
        viewModel.askForPasswordViewItemLiveData.observe(viewLifecycleOwner) { askForPassword() }
        viewModel.decryptionErrorLiveData.observeNew { error ->
            toast(getString(error.message))
            if (error.message == R.string.pgp_decryption_wrong_password) askForPassword()
        }
        viewModel.pgpSignatureLiveData.observe(viewLifecycleOwner) {
            signature.text = resources.getStringArray(R.array.pgp_signature)[it.signature.ordinal]
            signature.visibility = View.VISIBLE
        }
        viewModel.keyImportWidgetLiveData.observe(viewLifecycleOwner) {
            keyImport.text = getString(R.string.pgp_key_import, it.keyFileName)
            keyImport.visibility = View.VISIBLE
        }
        viewModel.pgpKeyImportLiveData.observeNew { toast(getString(R.string.pgp_key_imported, it.content.userIds.joinToString())) }
        viewModel.askForPgpActivationView.observe(viewLifecycleOwner) {
            AlertDialog.Builder(requireContext()).setMessage(R.string.pgp_activation).setPositiveButton(android.R.string.ok, null).show()
        }
    }

    private fun askForPassword() {
        val form = layoutInflater.inflate(R.layout.dialog_pgp_password, null)
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.pgp_password_title)
            .setView(form)
            .setPositiveButton(R.string.pgp_decrypt) { _, _ ->
                viewModel.startDecrypting(form.requireViewById<EditText>(R.id.pgp_password).text.toString(),
                    form.requireViewById<CheckBox>(R.id.pgp_save_password).isChecked)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> viewModel.cancelDecryption() }
            .show()
    }

    /** Observes only values set from now on, so a recreated view does not repeat the last one. */
    private fun <T> LiveData<T>.observeNew(action: (T) -> Unit) {
        val shown = value
        observe(viewLifecycleOwner) { if (it !== shown) action(it) }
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
