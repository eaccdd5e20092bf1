/*
 * Binds the view model's LiveData to the views in onViewCreated, with one observe method per area,
 * each tied to viewLifecycleOwner so its observers go away with the view. The view model outlives
 * view recreation, so observers guard against replayed values through observeNew, the opened flag
 * and receiptAsked. Toolbar actions go to the view model, and the ones that take the mail out of
 * its folder finish the activity. onResume and onPause report visibility to the view model.
 */
package com.meltarix.portal.ui.maildetails

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.android.mail.mailsync.response.SmartActionsResponse
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.html.HtmlSanitizer
import com.meltarix.portal.model.Folder
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.ui.attachment.preview.AttachmentSaveStatus
import com.meltarix.portal.ui.dialog.ChooseFolderDialogFragment
import de.web.mobile.android.mail.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.DateFormat
import java.util.Date
import timber.log.Timber

/**
 * Shows one mail (or the inbox ad it stands for) through [MailViewFragmentViewModel]: its header and
 * actions, body, attachments and smart header, and what the view model reports.
 */
class MailViewFragment : Fragment(), ChooseFolderDialogFragment.MailMover {

    /**
     * Needs the fragment to be attached to an activity.
     */
    private val appComponent get() = (requireActivity().application as MailApplication).appComponent

    /**
     * Created on first access in onViewCreated. ViewModelProvider returns the same instance for
     * this fragment after recreation, so the mail id and folder from the first creation stay in
     * use.
     */
    val viewModel: MailViewFragmentViewModel by lazy {
        val args = requireArguments()
        // Without the extra the view model gets no folder.
        val folder = if (args.containsKey(MailViewActivity.EXTRA_FOLDER_ID)) {
            Folder.ImapFolder(args.getLong(MailViewActivity.EXTRA_FOLDER_ID))
        } else {
            null
        }
        val factory = MailViewFragmentViewModelFactory(appComponent, args.getLong(MailViewActivity.EXTRA_MAIL_ID), folder)
        ViewModelProvider(this, factory)[MailViewFragmentViewModel::class.java]
    }

    /**
     * Set in observeMail before any observer calls showActions or a menu click reaches onAction.
     */
    private lateinit var toolbar: Toolbar
    /**
     * Null until folderTypeLiveData emits; null is not SPAM, so mark as spam may show before then.
     */
    private var folderType: Int? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mail_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the view model already holds the mail, so true here keeps tracking and
        // the teaser from repeating.
        observeMail(view, viewModel.mailLiveData.value != null)
        observeBody(view)
        observeAttachments(view)
        observeMessages()
        observePgp(view)
        // Called after all observers are attached, so none of its results are missed.
        viewModel.loadMail()
    }

    /** Header, actions and smart header; a mail shown is marked read and, once per screen, tracked. */
    private fun observeMail(view: View, tracked: Boolean) {
        toolbar = view.requireViewById(R.id.mail_view_toolbar)
        toolbar.setOnMenuItemClickListener { onAction(it) }
        viewModel.currentMailLiveData.observe(viewLifecycleOwner) { mail: Mail? ->
            toolbar.title = mail?.subject
            toolbar.subtitle = mail?.sender
            showActions()
        }
        viewModel.folderTypeLiveData.observe(viewLifecycleOwner) {
            folderType = it
            showActions()
        }
        // Local to this view's observer, and seeded from the tracked argument.
        var opened = tracked
        viewModel.mailLiveData.observe(viewLifecycleOwner) { item ->
            viewModel.markMailAsRead()
            if (!opened) {
                opened = true
                // Takes the mail id from the arguments, not from the emitted item.
                viewModel.trackPGAMail(requireArguments().getLong(MailViewActivity.EXTRA_MAIL_ID))
                viewModel.trackTrustedMail()
                // The uuid is null when the account is unknown.
                if (item.smartHeaderType != SmartHeaderType.NONE) {
                    viewModel.showSmartInboxTeaser(appComponent.preferences.getAccount(viewModel.accountId)?.uuid, item)
                }
            }
        }
        val smartHeader = view.requireViewById<TextView>(R.id.mail_view_smart_header)
        viewModel.smartHeaderInfoLiveData.observe(viewLifecycleOwner) { event ->
            val actions = (event.content.smartActionsLoadingState as? SmartActionsResponse)?.smartActions
            smartHeader.text = actions?.joinToString("\n") { it.title }
                ?: if (event.content.showSmartInboxTeaser) getString(R.string.mail_view_smart_inbox_teaser) else ""
            smartHeader.visibility = if (smartHeader.text.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** The actions show once the mail is loaded: star title, spam or not spam by folder type, unsubscribe for newsletters. */
    private fun showActions() {
        // The mail and the folder type can arrive in either order, so both observers call this and
        // it waits for the mail.
        if (viewModel.currentMail == null) return
        val menu = toolbar.menu
        // Inflates only on the first call, while the menu is still empty.
        if (menu.size() == 0) toolbar.inflateMenu(R.menu.mail_view)
        menu.findItem(R.id.toggle_star).setTitle(if (viewModel.isStarred()) R.string.mark_as_not_starred else R.string.mark_as_starred)
        menu.findItem(R.id.mark_as_spam).isVisible = viewModel.isSpamFolderAvailable() && folderType != FolderTypes.SPAM
        menu.findItem(R.id.mark_as_not_spam).isVisible = folderType == FolderTypes.SPAM
        menu.findItem(R.id.unsubscribe).isVisible = viewModel.isUnsubscribeableNewsletter()
    }

    /** Actions that take the mail out of its folder close the screen. */
    private fun onAction(item: MenuItem): Boolean {
        // Without a loaded mail the click is not consumed.
        val mail = viewModel.currentMail ?: return false
        when (item.itemId) {
            R.id.toggle_star -> viewModel.toggleStar()
            R.id.mark_unread -> viewModel.markAsUnread()
            // Shown as a child, so the dialog's parentFragment is this fragment, which it uses as
            // MailMover.
            R.id.move -> ChooseFolderDialogFragment.newInstance(mail.accountId, mail.folderId)
                .show(childFragmentManager, "ChooseFolderDialogFragment")
            R.id.print -> viewModel.printMail(mail.subject.orEmpty(), mail.sender.orEmpty(), mail.recipients.orEmpty(),
                DateFormat.getDateTimeInstance().format(Date(mail.date)), requireActivity())
            R.id.unsubscribe -> viewModel.unsubscribeFromNewsletter()
            // close runs the action first, then finishes the activity.
            R.id.delete -> close(viewModel::deleteMail)
            R.id.mark_as_spam -> close(viewModel::markAsSpam)
            R.id.mark_as_not_spam -> close(viewModel::markAsNoSpam)
            else -> return false
        }
        // Refreshes the star title and visibilities after any handled action.
        showActions()
        return true
    }

    /**
     * Called by ChooseFolderDialogFragment; the move also closes the screen.
     */
    override fun moveMail(folderId: Long) = close { viewModel.moveMail(folderId) }

    private fun close(action: () -> Unit) {
        action()
        requireActivity().finish()
    }

    /** The body, or the ad; its links open in the browser; the loading indicator and the external content hint. */
    private fun observeBody(view: View) {
        val webView = view.requireViewById<WebView>(R.id.mail_view_body)
        // Network images stay blocked until loadExternalContent emits true or the user taps the
        // hint.
        webView.settings.blockNetworkImage = true
        webView.settings.allowFileAccess = true // the body is a local file
        webView.webViewClient = object : WebViewClient() {
            // Every link is tracked and handed to an ACTION_VIEW intent; returning true keeps the
            // WebView from navigating.
            @Deprecated("Also called by the newer overload")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                viewModel.trackMailBodyLinkClick(viewModel.folderOfOrigin)
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                return true
            }
        }
        viewModel.mailBodyItem.observe(viewLifecycleOwner) { item ->
            val bodyUri = if (item.bodyUri.isPresent) item.bodyUri.value else null
            // Example: empty text with a body uri loads the file itself; otherwise the text loads
            // with the uri as its base, so relative references resolve next to the body. With
            // neither, the page stays blank.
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
        val externalContent = view.requireViewById<View>(R.id.mail_view_load_external_content)
        externalContent.setOnClickListener {
            viewModel.setLoadExternalContentForMail()
            // Applied at once, without waiting for loadExternalContent.
            webView.settings.blockNetworkImage = false
        }
        // The emitted value is used directly as a View visibility constant.
        viewModel.loadExternalContentView.observe(viewLifecycleOwner) { externalContent.visibility = it }
        val loading = view.requireViewById<View>(R.id.mail_view_loading)
        viewModel.loadingViewLiveData.observe(viewLifecycleOwner) { loading.visibility = if (it.isLoading) View.VISIBLE else View.GONE }
    }

    /** Each attachment with save on device, save to cloud where the account has the cloud, and open for key files. */
    private fun observeAttachments(view: View) {
        val list = view.requireViewById<LinearLayout>(R.id.mail_view_attachments)
        viewModel.attachmentsLiveData.observe(viewLifecycleOwner) { attachments ->
            list.removeAllViews()
            attachments.forEachIndexed { position, item ->
                val attachment = item.attachment
                val row = LinearLayout(list.context)
                row.addView(TextView(list.context).apply { text = attachment.name })
                // The position lets the reported save status refer to this row.
                row.addButton(R.string.attachment_save) { viewModel.saveAttachmentOnDevice(attachment.id, position) }
                if (viewModel.isCloudFeatureAvailable()) {
                    row.addButton(R.string.attachment_save_to_cloud) {
                        viewModel.saveToCloud(attachment.id, attachment.attachmentUri, attachment.name, attachment.temporaryUri)
                    }
                }
                // A null content type never gets the open key button.
                if (attachment.contentType != null && viewModel.isAttachmentPublicKeyFile(attachment.contentType, attachment.name)) {
                    row.addButton(R.string.attachment_open_key) { viewModel.openPublicKeyAttachment(attachment.id) }
                }
                list.addView(row)
            }
        }
    }

    private fun LinearLayout.addButton(text: Int, onClick: () -> Unit) =
        addView(Button(context).apply { setText(text); setOnClickListener { onClick() } })

    /** Messages as toasts, the read receipt dialog, the cloud upload of a saved attachment and unsubscribe pages. */
    private fun observeMessages() {
        // A null message is ignored.
        viewModel.messageLiveData.observe(viewLifecycleOwner) { message: Int? -> message?.let { toast(it) } }
        viewModel.attachmentErrorLiveData.observeNew { toast(it.content) }
        viewModel.saveAttachmentToFileStatusLiveData.observeNew {
            toast(when (it.content.statusWrapper.status) {
                AttachmentSaveStatus.IN_PROGRESS -> R.string.attachment_saving
                AttachmentSaveStatus.SUCCESS -> R.string.attachment_saved
                AttachmentSaveStatus.FAILURE -> R.string.attachment_not_saved
            })
        }
        // The upload runs on the io scheduler and its result comes back on the main thread; an
        // error is logged and shown as a general upload error.
        viewModel.saveToCloudLiveData.observeNew {
            appComponent.attachmentRepository.uploadToCloud(it.content.attachmentId, it.content.resumableUploadUri)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ toast(R.string.attachment_saved_to_cloud) }, { error ->
                    Timber.w(error)
                    toast(R.string.tus_upload_error_transfer_general)
                })
        }
        viewModel.unsubscribeUriEvent.observeNew { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.content))) }
        // Each change of the mail asks again while it expects a receipt, so the screen asks once.
        var receiptAsked = false
        // The flag is local to this view. A recreated view starts unasked, and because observe
        // delivers the current value, it shows the dialog again.
        viewModel.dispositionNotification.observe(viewLifecycleOwner) {
            if (!receiptAsked) {
                receiptAsked = true
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.mail_view_read_receipt)
                    .setPositiveButton(R.string.mail_view_read_receipt_send) { _, _ -> viewModel.sendDispositionNotification() }
                    .setNegativeButton(R.string.mail_view_read_receipt_deny) { _, _ -> viewModel.denyDispositionNotification() }
                    .show()
            }
        }
    }

    /**
     * Without a context, as after detaching, the toast is dropped.
     */
    private fun toast(text: Int) {
        context?.let { toast(it.getString(text)) }
    }

    /**
     * Late callbacks, such as the end of a cloud upload, can arrive after the fragment is
     * detached.
     */
    private fun toast(text: String) {
        context?.let { Toast.makeText(it, text, Toast.LENGTH_LONG).show() }
    }

    /** Decryption (password, errors, signature), the sender's key import and the PGP activation prompt. */
    private fun observePgp(view: View) {
        val signature = view.requireViewById<TextView>(R.id.mail_view_pgp_signature)
        val keyImport = view.requireViewById<Button>(R.id.mail_view_pgp_key_import)
        keyImport.setOnClickListener { viewModel.downloadAndImportPublicKey() }
        viewModel.askForPasswordViewItemLiveData.observe(viewLifecycleOwner) { askForPassword() }
        viewModel.decryptionErrorLiveData.observeNew { error ->
            toast(getString(error.message))
            // A wrong password reopens the password dialog.
            if (error.message == R.string.pgp_decryption_wrong_password) askForPassword()
        }
        viewModel.pgpSignatureLiveData.observe(viewLifecycleOwner) {
            // The signature enum's ordinal indexes the string array, so the array's order must
            // match the enum's.
            signature.text = resources.getStringArray(R.array.pgp_signature)[it.signature.ordinal]
            signature.visibility = View.VISIBLE
        }
        viewModel.keyImportWidgetLiveData.observe(viewLifecycleOwner) {
            keyImport.text = getString(R.string.pgp_key_import, it.keyFileName)
            keyImport.visibility = if (viewModel.pgpKeyImportLiveData.value == null) View.VISIBLE else View.GONE // not once imported
        }
        viewModel.pgpKeyImportLiveData.observeNew {
            keyImport.visibility = View.GONE
            toast(getString(R.string.pgp_key_imported, it.content.userIds.joinToString()))
        }
        viewModel.askForPgpActivationView.observe(viewLifecycleOwner) {
            // For information only; OK just dismisses it.
            AlertDialog.Builder(requireContext()).setMessage(R.string.pgp_activation).setPositiveButton(android.R.string.ok, null).show()
        }
    }

    /**
     * The fields are read only when decrypt is pressed. Dismissing the dialog without a button
     * calls neither startDecrypting nor cancelDecryption.
     */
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
        // The value held at subscription is skipped by identity. Example: if event X is current
        // when the view is recreated, the replay of X is dropped and a later event Y shows. The
        // same instance set again is skipped too.
        val shown = value
        observe(viewLifecycleOwner) { if (it !== shown) action(it) }
    }

    override fun onResume() {
        super.onResume()
        viewModel.setFragmentVisible(true)
    }

    override fun onPause() {
        // Visibility is reported before super.onPause runs.
        viewModel.setFragmentVisible(false)
        super.onPause()
    }
}
