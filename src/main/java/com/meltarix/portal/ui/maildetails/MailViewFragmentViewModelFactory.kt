/*
 * Builds the mail view's view model for one mail by taking shared collaborators from the app
 * component and creating the per-screen helpers fresh on each call. One InlineAttachmentDownloader
 * instance is created first and handed both to PgpInviteDelegate and to the view model, so both
 * download through the same object. The requested model class is not checked: every call returns a
 * MailViewFragmentViewModel.
 */
package com.meltarix.portal.ui.maildetails

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meltarix.portal.app.AppComponent
import com.meltarix.portal.core.SmartActionsService
import com.meltarix.portal.helper.InlineAttachmentDownloader
import com.meltarix.portal.model.Folder
import com.meltarix.portal.ui.attachment.preview.SaveAttachmentToFile
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore

/** Makes the mail view's view model for one mail, opened from [folder], with the app's collaborators. */
class MailViewFragmentViewModelFactory(
    private val app: AppComponent,
    private val mailId: Long,
    private val folder: Folder?
) : ViewModelProvider.Factory {

    /**
     * The cast is unchecked because the result is a MailViewFragmentViewModel whatever modelClass
     * asks for, so only requests for that class get a matching type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val context = app.context
        val preferences = app.preferences
        val client = app.mailServiceClient
        // Built once here so that PgpInviteDelegate and the view model share this same downloader
        // instead of each getting its own.
        val downloader = InlineAttachmentDownloader(context, preferences, app.attachmentRepository, client)
        // Arguments are positional and must follow the view model's constructor order; app.tracker
        // fills two of its parameters.
        return MailViewFragmentViewModel(
            mailId,
            app.tracker,
            app.persistentCommandEnqueuer,
            app.mailProviderClient,
            app.inboxAdDatabase.inboxAdDao(),
            MailViewItemConverter(),
            preferences,
            app.rxCommandExecutor,
            MailBodyDownloader(context, preferences, app.mailProviderClient, client),
            ExternalContentManager(preferences),
            app.connectivityManagerWrapper,
            InlineResourceConverter(context, app.attachmentRepository),
            PgpInviteDelegate(preferences, app.attachmentRepository, downloader),
            PgpBodyDelegate(preferences, app.mailProviderClient),
            downloader,
            app.folderHelperWrapper,
            MailPrinter(),
            NewsletterUnsubscribeCommandProvider(client),
            app.attachmentRepository,
            SmartInboxPermissionStore(preferences),
            folder,
            app.mailRepository,
            app.tracker,
            SaveAttachmentToFile(preferences, app.attachmentRepository, client),
            app.crashManager,
            SmartActionsService(client, preferences),
            app.folderRepository
        ) as T
    }
}
