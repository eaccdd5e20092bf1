/*
 * Loads one mail by id and exposes everything a mail detail screen draws as LiveData: header item,
 * body item, loading state, external content hint, attachments, PGP widgets, smart header data and
 * one-shot messages. Mails arrive from two sources, the repository update flowable and the id
 * relay that reloadMail feeds, and both end in initMail. initMail stores currentMail, looks up its
 * folder and then takes either the inbox ad path or the mail path, where the body is downloaded,
 * decrypted or rendered. Flags such as loadedBody, inlineAttachmentsLoaded, bodyDownloadRunning
 * and isSuccessfulDecrypted survive across repeated mail updates and stop the same work from being
 * done twice. Most public actions dereference currentMail with !!, so they may only be called
 * after a mail has been loaded. Every subscription goes into one CompositeDisposable, which
 * onCleared disposes.
 */
package com.meltarix.portal.ui.maildetails

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.jakewharton.rxrelay2.PublishRelay
import com.meltarix.portal.account.Account
import com.meltarix.portal.account.Preferences
import com.meltarix.portal.android.database.room.dao.InboxAdDao
import com.meltarix.portal.android.lib.architecture.SingleLiveData
import com.meltarix.portal.android.lib.commands.RxCommandExecutor
import com.meltarix.portal.android.lib.moduleintegrator.host.model.HostTrackerSection
import com.meltarix.portal.android.lib.string.StringUtils
import com.meltarix.portal.android.lib.util.Optional
import com.meltarix.portal.android.mail.mailsync.response.Loading
import com.meltarix.portal.android.mail.mailsync.response.MailUriHelper
import com.meltarix.portal.android.mail.mailsync.response.NotLoaded
import com.meltarix.portal.android.mail.operationqueue.helper.ConnectivityManagerWrapper
import com.meltarix.portal.android.mail.tracking.DisplayedMailState
import com.meltarix.portal.android.mail.tracking.MailModuleTracker
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.cloud.SmartDriveCredentials
import com.meltarix.portal.commands.mail.rest.SendDenyDispositionNotificationRestCommand
import com.meltarix.portal.commands.mail.rest.SendDispositionNotificationRestCommand
import com.meltarix.portal.core.SmartActionsService
import com.meltarix.portal.database.MailListItemTypeHelper
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.database.orm.MailFolder
import com.meltarix.portal.database.providers.clients.MailProviderClient
import com.meltarix.portal.database.repositories.AttachmentRepository
import com.meltarix.portal.database.repositories.FolderRepository
import com.meltarix.portal.database.repositories.MailRepository
import com.meltarix.portal.event.PublicKeyAttachmentEvent
import com.meltarix.portal.helper.FolderHelper
import com.meltarix.portal.helper.FolderHelperWrapper
import com.meltarix.portal.helper.InlineAttachmentDownloader
import com.meltarix.portal.html.HtmlSanitizer
import com.meltarix.portal.model.Folder
import com.meltarix.portal.service.PersistentCommandEnqueuer
import com.meltarix.portal.smartinbox.SmartHeaderType
import com.meltarix.portal.tracking.MailTrackerSections
import com.meltarix.portal.tracking.TrackingModulePlugin
import com.meltarix.portal.trackingcrashes.CrashManager
import com.meltarix.portal.ui.attachment.Attachment
import com.meltarix.portal.ui.attachment.bottomview.AttachmentListItemRepresentation
import com.meltarix.portal.ui.attachment.preview.AttachmentSaveStatus
import com.meltarix.portal.ui.attachment.preview.AttachmentSaveToCloudEvent
import com.meltarix.portal.ui.attachment.preview.AttachmentStatusWrapper
import com.meltarix.portal.ui.attachment.preview.SaveAttachmentToFile
import com.meltarix.portal.ui.maildetails.viewitem.AskForPasswordViewItem
import com.meltarix.portal.ui.maildetails.viewitem.DecryptionErrorViewItem
import com.meltarix.portal.ui.maildetails.viewitem.InboxAdViewItem
import com.meltarix.portal.ui.maildetails.viewitem.LoadingViewItem
import com.meltarix.portal.ui.maildetails.viewitem.MailBodyItem
import com.meltarix.portal.ui.maildetails.viewitem.MailViewItem
import com.meltarix.portal.ui.maildetails.viewitem.PgpSignatureViewItem
import com.meltarix.portal.ui.maildetails.viewitem.PublicKeyImportWidgetItem
import com.meltarix.portal.ui.smartinbox.SmartInboxPermissionStore
import com.meltarix.portal.util.OpenedFrom
import com.meltarix.portal.util.viewmodel.Event
import de.web.mobile.android.mail.R
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.apache.commons.collections4.set.UnmodifiableSet
import timber.log.Timber

/**
 * Lint's CheckResult warning is suppressed for the whole class. The class is built with the mail
 * id and all of its collaborators. pgpInviteDelegate is typed as nullable, but init dereferences
 * it with !!, so constructing the class with null throws.
 */
@SuppressLint("CheckResult")
class MailViewFragmentViewModel(
    private val mailId: Long,
    private val trackerHelper: MailModuleTracker,
    private val persistentCommandEnqueuer: PersistentCommandEnqueuer,
    private val mailProviderClient: MailProviderClient,
    private val inboxAdDao: InboxAdDao,
    private val mailViewItemConverter: MailViewItemConverter,
    private val preferences: Preferences,
    private val rxCommandExecutor: RxCommandExecutor,
    private val messageBodyDownloader: MailBodyDownloader,
    private val externalContentManager: ExternalContentManager,
    private val connectivityManagerWrapper: ConnectivityManagerWrapper,
    private val inlineResourceConverter: InlineResourceConverter,
    private val pgpInviteDelegate: PgpInviteDelegate?,
    private val pgpBodyDelegate: PgpBodyDelegate,
    private val inlineAttachmentDownloader: InlineAttachmentDownloader,
    private val folderHelperWrapper: FolderHelperWrapper,
    private val mailPrinter: MailPrinter,
    private val newsletterUnsubscribeCommandProvider: NewsletterUnsubscribeCommandProvider,
    private val attachmentRepository: AttachmentRepository,
    private val smartInboxPermissionStore: SmartInboxPermissionStore,
    private val folder: Folder?,
    private val mailRepository: MailRepository,
    private val trackingModulePlugin: TrackingModulePlugin,
    private val saveAttachmentToFile: SaveAttachmentToFile,
    private val crashManager: CrashManager,
    private val smartActionsService: SmartActionsService,
    private val folderRepository: FolderRepository
) : ViewModel() {

    // Preferences are asked again on each read, using whatever accountId currently holds. Until
    // initMail has run, accountId is 0, and the result may be null.
    private val account: Account? get() = preferences.getAccount(accountId)

    // Carries mail ids from reloadMail to initProcessor. A PublishRelay drops any value pushed
    // while nothing is subscribed, which is why initProcessor runs first in init.
    private val processor = PublishRelay.create<Long>()

    // Header view item of a normal mail. processMail sets it on the main thread with setValue.
    private val _mailLiveData: MutableLiveData<MailViewItem> = MutableLiveData()
    val mailLiveData: LiveData<MailViewItem> get() = _mailLiveData

    private val _inboxAdLiveData = MutableLiveData<InboxAdViewItem>()
    val inboxAdLiveData: LiveData<InboxAdViewItem> get() = _inboxAdLiveData

    private val _keyImportWidgetLiveData = MutableLiveData<PublicKeyImportWidgetItem>()
    val keyImportWidgetLiveData: LiveData<PublicKeyImportWidgetItem> get() = _keyImportWidgetLiveData

    // One-shot user messages, held as string resource ids. showLastError posts the current value
    // again.
    private val _messageLiveData = SingleLiveData<Int>()
    val messageLiveData: LiveData<Int> get() = _messageLiveData

    private val _mailBodyItem = MutableLiveData<MailBodyItem>()
    val mailBodyItem: LiveData<MailBodyItem> get() = _mailBodyItem

    // Copied from each converted view item in processMail. printMail reads it to refuse printing
    // encrypted mails.
    var isMailEncrypted: Boolean = false
        private set

    private val _pgpSignatureLiveData = MutableLiveData<PgpSignatureViewItem>()
    val pgpSignatureLiveData: LiveData<PgpSignatureViewItem> get() = _pgpSignatureLiveData

    // True when remote content may be loaded into the body. handleExternalContent posts it from a
    // background thread.
    private val _loadExternalContent = MutableLiveData<Boolean>()
    val loadExternalContent: LiveData<Boolean> get() = _loadExternalContent

    // Visibility of the external content hint, either View.GONE or View.VISIBLE.
    private val _loadExternalContentView = MutableLiveData<Int>()
    val loadExternalContentView: LiveData<Int> get() = _loadExternalContentView

    // Posting true asks the UI to show the read receipt dialog; handleDispositionPart is the only
    // place that posts.
    private val _dispositionNotification = SingleLiveData<Boolean>()
    val dispositionNotification: LiveData<Boolean> get() = _dispositionNotification

    // True after a read receipt was sent, false after one was denied.
    private val _dispositionNotificationHandledLiveData = SingleLiveData<Boolean>()
    val dispositionNotificationHandledLiveData: LiveData<Boolean> get() = _dispositionNotificationHandledLiveData

    // Starts out hidden so observers get a defined state before any loading begins.
    private val _loadingViewLiveData = MutableLiveData(LoadingViewItem(false, 0))
    val loadingViewLiveData: LiveData<LoadingViewItem> get() = _loadingViewLiveData

    private val _decryptionErrorLiveData = MutableLiveData<DecryptionErrorViewItem>()
    val decryptionErrorLiveData: LiveData<DecryptionErrorViewItem> get() = _decryptionErrorLiveData

    // Delegate-driven one-shot requests for a decryption password.
    private val _askForPasswordViewItemLiveData = SingleLiveData<AskForPasswordViewItem>()
    val askForPasswordViewItemLiveData: LiveData<AskForPasswordViewItem> get() = _askForPasswordViewItemLiveData

    private val _askForPgpActivationView = SingleLiveData<Boolean>()
    val askForPgpActivationView: LiveData<Boolean> get() = _askForPgpActivationView

    // Event wrappers let each unsubscribe URI, save status, error, cloud upload, key import and
    // smart header update be consumed once.
    private val _unsubscribeUriEvent = MutableLiveData<Event<String>>()
    val unsubscribeUriEvent: LiveData<Event<String>> get() = _unsubscribeUriEvent

    private val _saveAttachmentToFileStatusLiveData = MutableLiveData<Event<AttachmentStatusAndPosition>>()
    val saveAttachmentToFileStatusLiveData: LiveData<Event<AttachmentStatusAndPosition>> get() = _saveAttachmentToFileStatusLiveData

    private val _attachmentErrorLiveData = MutableLiveData<Event<Int>>()
    val attachmentErrorLiveData: LiveData<Event<Int>> get() = _attachmentErrorLiveData

    private val _saveToCloudLiveData = MutableLiveData<Event<AttachmentSaveToCloudEvent>>()
    val saveToCloudLiveData: LiveData<Event<AttachmentSaveToCloudEvent>> get() = _saveToCloudLiveData

    private val _attachmentsLiveData = MutableLiveData<List<AttachmentListItemRepresentation>>()
    val attachmentsLiveData: LiveData<List<AttachmentListItemRepresentation>> get() = _attachmentsLiveData

    private val _pgpKeyImportLiveData = MutableLiveData<Event<PublicKeyAttachmentEvent>>()
    val pgpKeyImportLiveData: LiveData<Event<PublicKeyAttachmentEvent>> get() = _pgpKeyImportLiveData

    private val _smartHeaderInfoLiveData = MutableLiveData<Event<SmartHeaderFragmentData>>()
    val smartHeaderInfoLiveData: LiveData<Event<SmartHeaderFragmentData>> get() = _smartHeaderInfoLiveData

    // Starts as null and gets each mail that initMail receives.
    private val _currentMailLiveData = MutableLiveData<Mail>(null)
    val currentMailLiveData: LiveData<Mail> get() = _currentMailLiveData

    // Written by updateMailFolder and read only through folderTypeLiveData.
    private val _currentMailFolderLiveData = MutableLiveData<MailFolder>()

    // The map only runs while folderTypeLiveData is observed. A null folder maps to NO_FOLDER.
    val folderTypeLiveData: LiveData<Int> = _currentMailFolderLiveData.map { mailFolder ->
        if (mailFolder == null) {
            FolderTypes.NO_FOLDER
        } else {
            getFolderType(mailFolder)
        }
    }

    // Zero until initMail copies the id from the loaded mail. Commands and tracking calls send
    // whatever value it holds at that moment.
    var accountId: Long = 0
        private set

    // Throws a NullPointerException if no mail has been loaded yet.
    val folderId get() = currentMail!!.folderId

    // Guards downloadEmailBody so that only one body download runs at a time.
    private val bodyDownloadRunning: AtomicBoolean = AtomicBoolean(false)

    private val compositeDisposable = CompositeDisposable()

    var pendingAttachmentDetails: PendingAttachmentDetail? = null
    // Set once a body state has been posted for the mail, so that repeated mail updates do not
    // render it again. setLoadExternalContentForMail and a completed inline download reset it to
    // force a new render.
    private var loadedBody = false
    // Set when the first decrypted body arrives. processMail then copies it into every later view
    // item.
    private var isSuccessfulDecrypted = false
    // Only a visible fragment may trigger the read receipt dialog, and the flag is also passed
    // along in smart header data.
    private var isFragmentVisible = false
    // Keeps the read command to at most one per ViewModel.
    private var alreadyMarkedAsRead = false
    var currentMail: Mail? = null
        private set
    // Keeps the offline preview message to at most one per ViewModel.
    private var previewErrorShown = false
    // User override to load external content for this mail, set by setLoadExternalContentForMail.
    private var showExternalContentForMail = false
    var folderOfOrigin: OpenedFrom = OpenedFrom.UNKNOWN

    // The relay and delegate streams are subscribed before the mail flowable starts, so the first
    // mail update already finds subscribers for reloads and PGP results.
    init {
        initProcessor()
        initPgpInviteDelegate()
        subscribeToPublicKeyAttachmentDownloadProcessor() // each downloaded key file is imported once, here
        initPgpBodyDelegate()
        subscribeToMailUpdates(mailId)
    }

    // Maps the invite delegate's widget and message streams onto LiveData. postValue is used
    // because the delegate may emit on any thread. An error is logged and reported, and under Rx
    // rules it also ends that stream for the rest of the ViewModel's life.
    private fun initPgpInviteDelegate() {
        // The !! here throws during construction when no delegate was supplied. The later use of
        // pgpInviteDelegate on the message stream relies on the smart cast that this !!
        // establishes.
        compositeDisposable.add(pgpInviteDelegate!!.importWidgetItemProcessor.subscribe(
            { keyImportWidgetItem ->
                _keyImportWidgetLiveData.postValue(keyImportWidgetItem)
            }
        ) { error ->
            Timber.w(error)
            crashManager.submitHandledCrash(error, "Import widget item issue")
        }
        )

        compositeDisposable.add(pgpInviteDelegate.messageProcessor.subscribe(
            { message ->
                _messageLiveData.postValue(message)
            }
        ) { error ->
            Timber.w(error)
            crashManager.submitHandledCrash(error, "Message send issue")
        }
        )
    }

    // Forwards five PGP body delegate streams to LiveData: password requests, decryption errors,
    // loading state, decrypted body and signature status. Each stream reports its error once and
    // then ends.
    private fun initPgpBodyDelegate() {
        compositeDisposable.add(
            pgpBodyDelegate.askForPasswordViewItemProcessor.subscribe(
                { askForPasswordViewItem ->
                    _askForPasswordViewItemLiveData.postValue(askForPasswordViewItem)
                },
                { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "Password cancel issue")
                }
            )
        )
        compositeDisposable.add(
            pgpBodyDelegate.decryptionErrorViewItemProcessor.subscribe(
                { decryptionErrorViewItem ->
                    _decryptionErrorLiveData.postValue(decryptionErrorViewItem)
                },
                { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "Decryption error issue")
                }
            )
        )
        compositeDisposable.add(
            pgpBodyDelegate.loadingViewItemProcessor.subscribe(
                { loadingViewItem ->
                    _loadingViewLiveData.postValue(loadingViewItem)
                },
                { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "Show loading dialog issue")
                }
            )
        )
        compositeDisposable.add(
            pgpBodyDelegate.mailBodyViewItemProcessor.subscribe(
                { mailBodyViewItem ->
                    _mailBodyItem.postValue(mailBodyViewItem)
                    // A decrypted body is tracked, remembered and followed by reloadMail. The
                    // reload rebuilds the header item with the decrypted flag and also refreshes
                    // the attachments.
                    trackerHelper.callTracker(accountId, MailTrackerSections.PGP_MAIL_DECRYPTED)
                    isSuccessfulDecrypted = true
                    reloadMail()
                },
                { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "Mail body update issue")
                }
            )
        )
        compositeDisposable.add(
            pgpBodyDelegate.pgpSignatureViewItemProcessor.subscribe(
                { signatureViewItem ->
                    _pgpSignatureLiveData.postValue(signatureViewItem)
                },
                { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "PGP signature update issue")
                }
            )
        )
    }

    // Turns relayed ids into mails. With LATEST backpressure, only the newest id is kept while the
    // downstream is busy. The mail is read on an io thread, and ids whose mail no longer exists
    // are dropped without an error. Unlike subscribeToMailUpdates, this path calls initMail on the
    // io thread, which is why initMail posts its values.
    private fun initProcessor() {
        compositeDisposable.add(
            processor.toFlowable(BackpressureStrategy.LATEST)
                .observeOn(Schedulers.io())
                .map { id ->
                    Timber.d("Map MailId to Mail")
                    Optional.ofNullable(mailProviderClient.getMail(id))
                }
                .filter { it.isPresent }
                .map { it.value!! }
                .subscribe(
                    { mail -> initMail(mail) },
                    { error ->
                        Timber.w(error)
                        crashManager.submitHandledCrash(error, "Mail processing error")
                    }
                )
        )
    }

    // Every emission of the repository flowable re-runs initMail on the main thread, so each
    // database change to the mail goes through the whole display pipeline again. The state flags
    // stop the body from being rendered or downloaded twice.
    private fun subscribeToMailUpdates(mailId: Long) {
        compositeDisposable.add(
            mailRepository.getMailUpdatesFlowable(mailId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { mail -> initMail(mail) },
                    { error ->
                        Timber.w(error)
                        crashManager.submitHandledCrash(error, "Mail update error")
                    }
                )
        )
    }

    // currentMail is stored before any branching because the later callbacks and error paths read
    // the field rather than the parameter. accountId is set before processMail, so the account
    // getter resolves to this mail's account.
    private fun initMail(mail: Mail) {
        val currentMailId = currentMail?.id
        Timber.d("MailId: $currentMailId Loaded new Mail: : $mail")
        currentMail = mail
        _currentMailLiveData.postValue(mail)
        updateMailFolder(mail)
        accountId = mail.accountId
        // Inbox ads and normal mails go to separate LiveData streams, and isInboxAd tells the UI
        // which one applies.
        if (MailListItemTypeHelper.isInboxAd(mail)) {
            processInboxAd(mail)
        } else {
            processMail(mail)
        }
    }

    // Converts the mail to a header item on an io thread and then picks a body path on the main
    // thread. A body that was not downloaded is downloaded first. An encrypted body on a
    // PGP-enabled account is decrypted. Any other body, including an encrypted one on an account
    // without PGP, is rendered as it is and checked for a PGP invite.
    private fun processMail(mail: Mail) {
        isInboxAd = false

        compositeDisposable.add(Single.fromCallable { mailViewItemConverter.fromMailToMailViewItem(mail, folder) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { mailViewItem ->
                    mailViewItem.setSuccessFullyDecrypted(isSuccessfulDecrypted)
                    isMailEncrypted = mailViewItem.isEncrypted

                    _mailLiveData.value = mailViewItem

                    // Once the download finishes, the resulting mail update runs this method again
                    // and takes the else branch.
                    if (!mailViewItem.isBodyDownloaded) {
                        downloadEmailBody()
                    } else {
                        if (mailViewItem.isEncrypted && account!!.isPgpEnabled) {
                            if (pgpBodyDelegate.needsDecryption()) {
                                // When needsDecryption returns true, a placeholder body with state
                                // 4 is posted before decryption starts. When it returns false,
                                // nothing is posted here, and the body stays as the delegate last
                                // produced it.
                                _mailBodyItem.postValue(MailBodyItem(null, null, 4))
                                pgpBodyDelegate.startDecrypting(mail.id, accountId, null, false)
                            }
                        } else {
                            loadMailBody(mail)
                            pgpInviteDelegate!!.handlePGPInvite(mail)
                        }

                        // The dialog only appears for a downloaded body while the fragment is
                        // visible, so setFragmentVisible(true) must come before the mail update if
                        // the dialog is wanted.
                        if (isFragmentVisible) {
                            handleDispositionPart(mail)
                        }
                    }
                },
                { error ->
                    Timber.w(error)
                    // On failure, the text body fallback is used for the current mail.
                    showBodyCouldNotBeDownloaded(currentMail)
                    crashManager.submitHandledCrash(error, "Error displaying mail")
                }
            )
        )
    }

    // Looks up the ad by the mail's uid on an io thread. A found ad is converted and the loader is
    // hidden. A missing ad or a lookup error falls back to the null path of
    // showBodyCouldNotBeDownloaded, which posts body state 4.
    private fun processInboxAd(mail: Mail) {
        isInboxAd = true

        compositeDisposable.add(Single.fromCallable { Optional.ofNullable(inboxAdDao.getInboxAdByUuidBlocking(mail.uid)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { inboxAd ->
                    if (inboxAd.isPresent) {
                        _inboxAdLiveData.value = mailViewItemConverter.fromMailToInboxAdViewItem(mail, inboxAd.value!!)
                        _loadingViewLiveData.postValue(LoadingViewItem(false, 0))
                    } else {
                        showBodyCouldNotBeDownloaded(null)
                    }
                },
                { error ->
                    Timber.w(error)
                    showBodyCouldNotBeDownloaded(null)
                    crashManager.submitHandledCrash(error, "Error displaying InboxAd")
                }
            )
        )
    }

    // Registers a one-shot observer that removes itself on the first folder type value and then
    // tracks the mail if it is trusted and has a logo id. A missing check id is sent as an empty
    // string. observeForever has to be called on the main thread, and currentMail must be set by
    // the time the value arrives, or the !! throws. If the folder type was already known, the
    // callback runs right away.
    fun trackTrustedMail() {
        folderTypeLiveData.observeForever(object : Observer<Int> {
            override fun onChanged(value: Int) {
                folderTypeLiveData.removeObserver(this)
                currentMail!!.takeIf { it.isTrusted == true && it.trustedLogoId != null }?.let { trustedMail ->
                    trackerHelper.trackingTrustedMail(trustedMail.trustedLogoId, trustedMail.trustedCheckId
                            ?: "",
                        MailTrackerSections.TRUSTED_MAILDETAIL,
                        value,
                        trustedMail.accountId
                    )
                }
            }
        })
    }

    /**
     * Track clicked mail
     *
     * @param pgaMailIdComeFromMailListForTrack : mail Id is came from mail list for tracking
     */
    fun trackPGAMail(pgaMailIdComeFromMailListForTrack: Long) {
        try {
            currentMail!!.let { pgaMail ->
                Timber.d("currentMail.getId(): %s", pgaMail.id)
                // This only tracks when the id from the list matches the loaded mail. It requires
                // isTrusted to be true, as trackTrustedMail does. Any exception, including no mail being
                // loaded yet, is logged and swallowed.
                if (pgaMailIdComeFromMailListForTrack == pgaMail.id) {
                    if (pgaMail.isTrusted == true && pgaMail.trustedLogoId != null) {
                        trackerHelper.trackingPGAMail(
                            pgaMailIdComeFromMailListForTrack,
                            MailTrackerSections.PGA_MAILDETAIL
                        )
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Error tracking PGA mail")
        }
    }

    // @JvmOverloads gives Java callers a one-argument overload with empty labels. The folder type
    // comes from the constructor's folder, not from the mail's current folder. getMailId runs
    // inside the io action, so a missing mail reaches the error handler as a NullPointerException
    // instead of throwing at the caller.
    @JvmOverloads
    fun trackMailAction(
        trackerSection: HostTrackerSection,
        additionalLabels: String = ""
    ) {
        val singleMailTrackingObs = Completable.fromAction {
            val folderType = FolderHelper.getFolderType(folder)
            trackerHelper.trackSingleMailAction(
                trackerSection,
                folderType,
                getMailId(),
                accountId,
                additionalLabels
            )
        }.subscribeOn(Schedulers.io())

        compositeDisposable.add(
            singleMailTrackingObs.subscribe(
                {}, { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "Error tracking mail action")
                })
        )
    }

    // Tracks body link clicks only when the account allows tracking, a header item exists, the
    // mail is a smart mail and a folder was given. It sends a generic click event and, when both
    // trusted ids are present, a second event for the trusted sender. account!! throws if no
    // account is found.
    fun trackMailBodyLinkClick(openedFrom: OpenedFrom) {
        if (!accountAllowsTracking(account!!.id, trackingModulePlugin)) {
            return
        }

        val mailViewItem = _mailLiveData.value ?: return

        if (isSmartMail(mailViewItem) && folder != null) {
            var additionalInfo = ""
            // Links opened from the newsletter web view are labelled with source=NLWV; every other
            // source sends empty labels.
            if (openedFrom === OpenedFrom.NEWSLETTER_WEBVIEW) {
                additionalInfo += "source=NLWV"
            }

            val trackerSection = MailTrackerSections.MAILVIEW_CLICK_BODY_LINK

            val singleMailTrackingObs = Completable.fromAction {
                trackerHelper.trackSingleMailAction(
                    trackerSection,
                    folderHelperWrapper.getFolderServiceType(folder),
                    getMailId(),
                    accountId,
                    additionalInfo
                )
            }.subscribeOn(Schedulers.io())

            compositeDisposable.add(
                singleMailTrackingObs.subscribe({},
                    { error ->
                        Timber.w(error)
                        crashManager.submitHandledCrash(error, "Error tracking mail body link click")
                    }
                ))

            val trustedLogoId = mailViewItem.trustedLogoId
            val trustedCheckId = mailViewItem.trustedCheckId
            // Every occurrence of the prefix is removed, so a uid of "../../Mail/abc" becomes
            // "abc", and a uid without the prefix is sent unchanged.
            val messageUid = mailViewItem.mailUid.replace("../../Mail/", "")

            if (trustedLogoId != null && trustedCheckId != null) {
                val websiteRedirectObsTracking = Completable.fromAction {
                    trackerHelper.trackingPGAMailLinkClick(
                        trustedLogoId,
                        trustedCheckId,
                        messageUid,
                        accountId
                    )
                }.subscribeOn(Schedulers.io())
                compositeDisposable.add(websiteRedirectObsTracking.subscribe({},
                    { error ->
                        Timber.w(error)
                        crashManager.submitHandledCrash(error, "Error tracking mail body link click")
                    }
                ))
            }
        }
    }

    // Decryption is cancelled first. The temporary body file is deleted while _mailBodyItem still
    // holds its URI, and only then are the subscriptions disposed. The tracker's displayed state
    // is cleared only when it belongs to this mail, so another screen's state is left alone.
    override fun onCleared() {
        pgpBodyDelegate.cancelDecryption()
        cleanTempBodyFile()
        disposeIfNeeded(compositeDisposable)
        pgpInviteDelegate?.clearDisposables()
        currentMail?.let {
            invalidateDisplayedMailStateFor(it.id)
        }
    }

    private fun invalidateDisplayedMailStateFor(mailId: Long) {
        val displayedMailState = trackerHelper.displayedMailState

        if (displayedMailState != null && displayedMailState.mailId == mailId) {
            trackerHelper.displayedMailState = null
        }
    }

    // Disposes only when the disposable is non-null and not yet disposed, so calling it twice is
    // harmless.
    private fun disposeIfNeeded(disposable: Disposable?) {
        if (disposable != null && !disposable.isDisposed) {
            disposable.dispose()
        }
    }

    // Deletes the current body file only when its file name starts with "inlined_body_". Stored
    // body files with other names are kept. When the URI has no path, nothing happens.
    private fun cleanTempBodyFile() {
        _mailBodyItem.value?.let { mailBodyItem ->
            if (mailBodyItem.bodyUri.isPresent) {
                Uri.parse(mailBodyItem.bodyUri.value).path?.let { bodyPath ->
                    val bodyFile = File(bodyPath)
                    if (bodyFile.name.startsWith("inlined_body_")) {
                        val deleted = bodyFile.delete()
                        Timber.d("Clean up file: %s - %s", bodyFile, deleted)
                    }
                }
            }
        }
    }

    // The flag is read later by processMail and showSmartInboxTeaser. Setting it has no immediate
    // effect.
    fun setFragmentVisible(fragmentVisible: Boolean) {
        isFragmentVisible = fragmentVisible
    }

    // Throws a NullPointerException before any mail is loaded, and so do the many callers that use
    // it.
    fun getMailId(): Long {
        return currentMail!!.id
    }

    // Returns false until a mail has been loaded.
    fun isStarred(): Boolean {
        return currentMail?.run { isStarred } ?: false
    }

    // Returns false when there is no account or when the spam folder name equals "-NONE-" in any
    // letter case. A null name compares unequal and so counts as available.
    fun isSpamFolderAvailable(): Boolean {
        return account?.run { !"-NONE-".equals(spamFolderName, true) } ?: false
    }

    // Runs on every initMail and looks up the folder of the mail's folderId on an io thread. The
    // posted folder drives folderTypeLiveData and so the read receipt and trusted mail checks.
    private fun updateMailFolder(mail: Mail) {
        compositeDisposable.add(Single
            .fromCallable {
                folderRepository.getMailFolder(Folder.ImapFolder(mail.folderId))
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { folder -> _currentMailFolderLiveData.postValue(folder) },
                { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "Failed to update mail folder")
                }
            ))
    }

    private fun getFolderType(mailFolder: MailFolder): Int {
        return folderHelperWrapper.getFolderServiceType(Folder.ImapFolder(mailFolder.id), mailFolder)
    }

    // Throws if no mail is loaded. Otherwise it is true only for a non-empty unsubscribe URI.
    fun isUnsubscribeableNewsletter(): Boolean {
        return !StringUtils.isEmpty(currentMail!!.newsletterUnsubscribeUri)
    }

    // Set by processMail to false and by processInboxAd to true, so it follows the kind of the
    // last processed mail.
    var isInboxAd: Boolean = false
        private set

    // Printing needs a body URI and an unencrypted mail. Otherwise a message explains why it
    // cannot print. The print action is tracked only after the print job has been started.
    fun printMail(subject: String, from: String, to: String, timeStamp: String, context: Context) {
        val mailBodyItem = _mailBodyItem.value
        if (mailBodyItem != null && mailBodyItem.bodyUri.isPresent) {
            if (!isMailEncrypted) {
                mailPrinter.startPrintJob(
                    mailBodyItem.bodyUri.value,
                    subject,
                    from,
                    to,
                    timeStamp,
                    context
                )
                trackMailAction(MailTrackerSections.MAILVIEW_PRINT)
            } else {
                _messageLiveData.postValue(R.string.mail_view_encrypted_printing_not_supported)
            }
        } else {
            _messageLiveData.postValue(R.string.mail_view_printing_not_possible)
        }
    }

    // The in-memory flag is flipped first, so isStarred gives the new value at once while the
    // command persists it. For example, a starred mail gives favoriteEnabled false, sends
    // toggleStar with false and tracks FAVORITE_DISABLE.
    fun toggleStar() {
        val mail = currentMail!!
        val favoriteEnabled = !mail.isStarred

        mail.isStarred = favoriteEnabled
        persistentCommandEnqueuer.toggleStar(mail.accountId, mail.id, favoriteEnabled)

        val trackerSection =
            if (favoriteEnabled) MailTrackerSections.MAILVIEW_FAVORITE_ENABLE else MailTrackerSections.MAILVIEW_FAVORITE_DISABLE
        trackMailAction(trackerSection)
    }

    // The delete command uses the accountId field, not mail.accountId. Both are equal once
    // initMail has run.
    fun deleteMail() {
        val mail = currentMail
        persistentCommandEnqueuer.deleteMessageById(accountId, mail!!.id)
    }

    // A mail that is already loaded is used synchronously. Otherwise the mail for the
    // constructor's mailId is read on an io thread. In both cases initMail runs and then the
    // attachments are loaded. Errors are only reported.
    fun loadMail() {
        val loadMailSingle = currentMail?.let {
            Timber.d("Starting to load new mail %s", it.id)
            Single.just(it)
        } ?: run {
            Timber.d("Starting to load new mail %s", mailId)
            Single
                .fromCallable { mailRepository.getMail(mailId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

        compositeDisposable
            .add(loadMailSingle.subscribe(
                {
                    initMail(it)
                    loadAttachments()
                },
                { error ->
                    Timber.w(error)
                    crashManager.submitHandledCrash(error, "Mail loading error")
                }
            ))
    }

    // Pushes the current id through the relay so that initProcessor reads a fresh copy and runs
    // initMail again. The attachments are refreshed at the same time. With no mail loaded, the log
    // call's !! throws first.
    private fun reloadMail() {
        Timber.d("Reload mail %s", currentMail!!.id)
        currentMail?.let {
            processor.accept(it.id)
        }
        loadAttachments()
    }

    // Set when an inline attachment download completes. It blocks further downloads and allows
    // displayMail to convert inline resources.
    private var inlineAttachmentsLoaded: Boolean = false

    // After the download completes, loadedBody is reset and the mail is reloaded, so loadMailBody
    // renders it again and displayMail can now convert inline resources. The flag is not set when
    // the download starts, only when it completes. A failure shows a message and leaves the flag
    // unset.
    fun triggerInlineAttachmentDownload() {
        if (!inlineAttachmentsLoaded) {
            compositeDisposable.add(
                inlineAttachmentDownloader.downloadInlineAttachments(
                    currentMail!!.id,
                    { attachment ->
                        if (attachment.isPresent) {
                            Timber.d("Downloaded attachment %s", attachment.value.androidStoreData)
                        }
                    },
                    {
                        loadedBody = false
                        inlineAttachmentsLoaded = true
                        reloadMail()
                    },
                    {
                        _messageLiveData.postValue(R.string.mailview_inline_attachments_download_failed)
                    }
                )
            )
        }
    }

    // The hint is hidden at once and the per-mail picture flag is stored in the background.
    // showExternalContentForMail keeps the hint hidden on later handleExternalContent runs.
    // The stored flag brings the mail back; with loadedBody reset, its body is shown again and,
    // as the user asked for the content, its inline attachments are downloaded.
    fun setLoadExternalContentForMail() {
        showExternalContentForMail = true
        loadedBody = false
        _loadExternalContentView.setValue(View.GONE)
        rxCommandExecutor.execute {
            mailProviderClient.setShowPicturesForMail(
                currentMail!!.id,
                true
            )
        }
    }

    // Does nothing once a body state has been posted. States 1, 2, 4 and 5 are rendered by
    // displayMail. State 0 hides the loader and posts an empty body with state 0. In both cases
    // the body counts as loaded. State 3 posts its state but leaves loadedBody false, so a later
    // update tries again. Any other value, null included, posts nothing.
    private fun loadMailBody(mail: Mail) {
        if (!loadedBody) {
            Timber.d("Loading mail body for id: %s ", mail.id)
            when (mail.bodyDownloaded) {
                1, 2, 5, 4 -> {
                    displayMail(mail)
                    loadedBody = true
                    Timber.d("Loaded mail body for id: %s ", mail.id)
                }
                0 -> {
                    _loadingViewLiveData.postValue(LoadingViewItem(false, 0))
                    _mailBodyItem.postValue(MailBodyItem(null, null, mail.bodyDownloaded))
                    loadedBody = true
                    Timber.d("Loaded mail body for id: %s ", mail.id)
                }
                3 -> {
                    _mailBodyItem.postValue(MailBodyItem(null, null, mail.bodyDownloaded))
                    Timber.d("Still downloading mail body for id: %s ", mail.id)
                }
            }
        }
    }

    // compareAndSet lets only one caller start a download. The loader is shown only when no body
    // has been posted yet. Encrypted mails are not rendered here and are left to the decryption
    // path in processMail.
    fun downloadEmailBody() {
        if (bodyDownloadRunning.compareAndSet(false, true)) {
            if (!loadedBody) {
                _loadingViewLiveData.postValue(LoadingViewItem(true, 0))
            }
            Timber.d("Downloading mail body for id: %s ", currentMail!!.id)
            compositeDisposable.add(
                messageBodyDownloader.download(
                    currentMail!!.id,
                    { successfulDownloaded ->
                        bodyDownloadRunning.set(successfulDownloaded)
                        Timber.d("Downloaded mail body for id: %s ", currentMail!!.id)
                        if (successfulDownloaded) {
                            if (!mailViewItemConverter.isEncryptedMail(currentMail!!)) {
                                loadMailBody(currentMail!!)
                            }
                        } else {
                            showBodyCouldNotBeDownloaded(currentMail)
                        }
                    },
                    { error ->
                        Timber.e(error, "Error loading mail body")
                        // An error also clears the flag, so a retry is possible.
                        bodyDownloadRunning.set(false)
                        showBodyCouldNotBeDownloaded(currentMail)
                    }
                )
            )
        }
    }

    // With a mail, the body falls back to its plain text. Without one, body state 4 is posted.
    // When the device is online, the loading error is shown every time. When offline, the preview
    // message is shown only once per ViewModel. The loader is always hidden.
    fun showBodyCouldNotBeDownloaded(currentMail: Mail?) {
        if (currentMail != null) {
            fetchTextBodyAndSetMailBodyItem(currentMail)
        } else {
            _mailBodyItem.value =
                MailBodyItem(null, null, 4)
        }

        if (connectivityManagerWrapper.isConnectedToInternet()) {
            _messageLiveData.postValue(R.string.error_mail_body_loading)
        } else if (!previewErrorShown) {
            previewErrorShown = true
            _messageLiveData.postValue(R.string.error_mail_body_preview_shown)
        }
        _loadingViewLiveData.postValue(LoadingViewItem(false, 0))
    }

    // Reads the text body on an io thread, using an empty string for null. A non-blank text is
    // posted as sanitized HTML with state 2. A blank text posts state 0 when textBodyDownloaded is
    // 3 and state 4 in every other case. For example, a body of "  \n" is blank after trimming
    // every character up to a space, so the textBodyDownloaded check decides.
    private fun fetchTextBodyAndSetMailBodyItem(currentMail: Mail) {
        compositeDisposable.add(
            Observable.fromCallable { mailProviderClient.getMailTextBody(currentMail.id) ?: "" }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { mailBody ->
                    when {
                        mailBody.trim { it <= ' ' }.isNotEmpty() -> {
                            _mailBodyItem.value = MailBodyItem(
                                null,
                                HtmlSanitizer.htmlify(mailBody),
                                2
                            )
                        }
                        currentMail.textBodyDownloaded == 3 -> {
                            _mailBodyItem.value = MailBodyItem(null, null, 0)
                        }
                        else -> {
                            _mailBodyItem.value =
                                MailBodyItem(null, null, 4)
                        }
                    }
                }
        )
    }

    // Builds the body item from the stored body URI and, when the body was not downloaded, from
    // the text body read synchronously on the calling thread. Mails with an HTML part get only the
    // URI. Mails with other display parts get the URI and the text. Mails without display parts
    // get an empty item with state 0. The loader is hidden unless the item reports that it is
    // still loading.
    private fun displayMail(mail: Mail) {
        var bodyUri = mail.localBodyUri
        val mailBodyItem: MailBodyItem

        val bodyText = when (mail.bodyDownloaded) {
            MailBodyDownloader.BODY_DOWNLOADED -> {
                // Inline resources are converted only for downloaded mails that have attachments and
                // images, and only after the inline download has finished. If conversion returns
                // null, the stored body URI is kept.
                if (mail.hasAttachments && mail.hasImages && inlineAttachmentsLoaded) {
                    val bodyFile = Uri.parse(bodyUri)
                    val newBodyFilePath = inlineResourceConverter.convertInlineResources(accountId, mail.id, bodyFile)
                    if (newBodyFilePath != null) {
                        bodyUri = newBodyFilePath.toString()
                    }
                }
                ""
            }
            else -> {
                mailProviderClient.getMailTextBody(currentMail!!.id)
            }
        }

        mailBodyItem = if (mail.hasHtmlDisplayPart) {
            MailBodyItem(bodyUri, null, mail.bodyDownloaded!!)
        } else if (mail.hasDisplayParts) {
            MailBodyItem(bodyUri, bodyText, mail.bodyDownloaded!!)
        } else {
            MailBodyItem(null, "", 0)
        }

        // The external content decision starts before the body is posted and runs on its own
        // thread, so the two values may reach observers in either order.
        handleExternalContent(mail)

        _mailBodyItem.postValue(mailBodyItem)
        if (!mailBodyItem.isLoading) {
            _loadingViewLiveData.postValue(LoadingViewItem(false, 0))
        }
    }

    // On an io thread, decides whether remote content loads and whether the hint shows. Content
    // loads for a trusted sender, for a mail with showPictures set, for a user override, or when
    // automatic loading is allowed. The hint shows only when automatic loading is not allowed, the
    // mail has images from a sender not known as trusted, showPictures is not set and there is no
    // override.
    private fun handleExternalContent(mail: Mail) {
        compositeDisposable.add(
            Single
                .fromCallable { externalContentManager.isAllowedToLoadContentAutomatically(mail, accountId) }
                .subscribeOn(Schedulers.io())
                .subscribe { isAllowedToLoadContentAutomatically ->
                    val loadExternalContent = shouldShowImages(
                        mail,
                        mail.shouldShowPictures || showExternalContentForMail,
                        isAllowedToLoadContentAutomatically
                    )

                    // Example: automatic loading is not allowed, the mail has images, isTrusted is
                    // null, showPictures is false and there is no override. That gives false here
                    // and View.VISIBLE below. After the user taps, the override makes it true and
                    // the hint becomes GONE.
                    _loadExternalContent.postValue(loadExternalContent)
                    if (loadExternalContent) {
                        // With remote content allowed, inline attachments are fetched too, which
                        // later triggers a conversion render through reloadMail.
                        if (mail.hasAttachments) {
                            triggerInlineAttachmentDownload()
                        }
                    }

                    if (!isAllowedToLoadContentAutomatically && needsToShowHint(mail)) {
                        // A mail that already has showPictures set posts no visibility change in
                        // this branch.
                        if (!mail.shouldShowPictures) {
                            if (showExternalContentForMail) {
                                _loadExternalContentView.postValue(View.GONE)
                            } else {
                                _loadExternalContentView.postValue(View.VISIBLE)
                            }
                        }
                    } else {
                        _loadExternalContentView.postValue(View.GONE)
                    }
                }
        )
    }

    private fun needsToShowHint(mail: Mail): Boolean {
        // A sender not known as trusted counts as untrusted.
        return mail.hasImages && mail.isTrusted != true
    }

    // Any one of the three reasons is enough. An isTrusted of null counts as not trusted.
    private fun shouldShowImages(
        mail: Mail,
        showPicturesForMail: Boolean,
        isAllowedToLoadContentAutomatically: Boolean
    ): Boolean {
        return mail.isTrusted == true || showPicturesForMail || isAllowedToLoadContentAutomatically
    }

    // Waits for the first folder type value with a self-removing observer and then asks for the
    // read receipt dialog if it applies. observeForever needs the main thread, where processMail's
    // callback already runs.
    private fun handleDispositionPart(mail: Mail) {
        folderTypeLiveData.observeForever(object : Observer<Int> {
            override fun onChanged(value: Int) {
                folderTypeLiveData.removeObserver(this)
                if (shouldShowDispositionDialog(mail, value)) {
                    _dispositionNotification.postValue(true)
                }
            }
        })
    }

    // All three must hold: the folder is not sent, drafts or outbox, the mail expects a receipt,
    // and the device is online.
    private fun shouldShowDispositionDialog(mail: Mail, folderType: Int): Boolean {
        val emailWantsNotification = mail.dispositionNotificationExpected

        return folderSupportsDispositionNotification(folderType) &&
            emailWantsNotification &&
            connectivityManagerWrapper.isConnectedToInternet()
    }

    // An empty or null uid is logged and nothing is posted. Otherwise the teaser permission is
    // read on an io thread. When smart actions exist for the account and header type, a Loading
    // event is posted first, the actions are fetched and a second event carries the result.
    // Without smart actions, one event with NotLoaded is posted. isFragmentVisible is captured
    // when the data is built.
    fun showSmartInboxTeaser(accountUid: String?, mailViewItem: MailViewItem) {
        if (accountUid.isNullOrEmpty()) {
            Timber.e("accountUid is $accountUid. Don't showSmartInboxTeaser()")
            return
        }

        compositeDisposable.add(
            Observable.fromCallable { smartInboxPermissionStore.shouldShowSmartInboxTeaserForNewsletterMail(accountUid) }
                .map { showSmartInboxTeaser ->

                    val smartActionsLoadingState = if (smartActionsService.isSmartActionsAvailableFor(
                            account,
                            mailViewItem.smartHeaderType
                        )
                    ) {
                        _smartHeaderInfoLiveData.postValue(
                            Event(
                                SmartHeaderFragmentData(
                                    mailViewItem,
                                    showSmartInboxTeaser,
                                    isFragmentVisible,
                                    Loading
                                )
                            )
                        )

                        // The device language code, for example "en", selects the language of the
                        // returned smart actions.
                        val language: String = Locale.getDefault().language
                        // A null result becomes NotLoaded, so the second event always carries a
                        // definite state.
                        smartActionsService.getSmartActions(
                            accountUid,
                            MailUriHelper.parseMailId(mailViewItem.mailUid),
                            language
                        ) ?: NotLoaded
                    } else {
                        NotLoaded
                    }

                    SmartHeaderFragmentData(
                        mailViewItem,
                        showSmartInboxTeaser,
                        isFragmentVisible,
                        smartActionsLoadingState
                    )
                }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { info ->
                        _smartHeaderInfoLiveData.postValue(Event(info))
                    },
                    { error ->
                        Timber.w(error)
                        crashManager.submitHandledCrash(error, "Smart header data update issue")
                    }
                )
        )
    }

    // Denies the read receipt and passes the mail body URI along. Without an account, no command
    // is created and nothing is posted. On success, false is posted and the receipt flag on the
    // in-memory mail is cleared.
    fun denyDispositionNotification() {
        createDenyDispositionNotificationCommand(currentMail!!.mailBodyUri)?.run {
            compositeDisposable.add(
                subscribe(
                    {
                        _dispositionNotificationHandledLiveData.postValue(false)
                        Timber.d("Read receipt denied.")
                        currentMail!!.dispositionNotificationExpected = false
                    },
                    RxCommandExecutor.LogErrorAction(this@MailViewFragmentViewModel)
                )
            )
        }
    }

    // Sends the read receipt. Without an account, nothing happens. On success, true is posted and
    // the in-memory receipt flag is cleared. Errors are logged through the executor's error
    // action.
    fun sendDispositionNotification() {
        createDispositionNotificationCommand()?.run {
            compositeDisposable.add(
                subscribe(
                    {
                        _dispositionNotificationHandledLiveData.postValue(true)
                        Timber.d("Read receipt send.")
                        currentMail!!.dispositionNotificationExpected = false
                    },
                    RxCommandExecutor.LogErrorAction(this@MailViewFragmentViewModel)
                )
            )
        }
    }

    // Returns null when no account can be resolved. Otherwise the executor wraps the command as a
    // Completable that runs when subscribed.
    private fun createDispositionNotificationCommand(): Completable? {
        val account = this.account ?: return null
        val command = SendDispositionNotificationRestCommand(account, getMailId())
        return rxCommandExecutor.asyncObservable(command)
    }

    private fun createDenyDispositionNotificationCommand(mailBodyUri: String?): Completable? {
        val account = this.account ?: return null
        val command = SendDenyDispositionNotificationRestCommand(
            account,
            getMailId(),
            mailBodyUri
        )
        return rxCommandExecutor.asyncObservable(command)
    }

    // Checks the account on an io thread. With PGP enabled, the invite is accepted through the
    // delegate. Otherwise the UI is asked to offer PGP activation, which also happens when there
    // is no account.
    fun downloadAndImportPublicKey() {
        compositeDisposable.add(
            Completable.fromAction {
                val account = this.account

                if (account != null && account.isPgpEnabled) {
                    pgpInviteDelegate!!.acceptInvite()
                } else {
                    _askForPgpActivationView.postValue(true)
                }
            }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {},
                    { error ->
                        Timber.w(error)
                        crashManager.submitHandledCrash(error, "Public key downloading issue")
                    }
                )
        )
    }

    fun cancelDecryption() {
        pgpBodyDelegate.cancelDecryption()
    }

    // The password may be null. shouldSavePassword is passed through to the delegate unchanged.
    fun startDecrypting(password: String?, shouldSavePassword: Boolean) {
        pgpBodyDelegate.startDecrypting(
            currentMail!!.id,
            accountId,
            password,
            shouldSavePassword
        )
    }

    // Records the displayed state before marking, so the tracker sees the mail's isUnread value as
    // it was before display. After that, the read command is sent only once per ViewModel.
    fun markMailAsRead() {
        rememberReadStateBeforeMailIsDisplayedAndMarked()

        if (!alreadyMarkedAsRead) {
            Timber.v("Mark mail as read %s", currentMail!!.id)
            persistentCommandEnqueuer.toggleUnread(accountId, currentMail!!.id, false)
            alreadyMarkedAsRead = true
        }
    }

    // Writes a new state only when none exists or it belongs to another mail. Repeated calls for
    // the same mail keep the first captured isUnread value in the parameter named read.
    private fun rememberReadStateBeforeMailIsDisplayedAndMarked() {
        val displayedMailState = trackerHelper.displayedMailState

        if (displayedMailState == null || currentMail!!.id != displayedMailState.mailId) {
            val mailId = currentMail!!.id
            val read = currentMail!!.isUnread

            trackerHelper.displayedMailState = DisplayedMailState(mailId, read)
        }
    }

    // The enqueuer takes a set of ids, so the single id is wrapped in an unmodifiable one-element
    // set.
    fun moveMail(targetFolderId: Long) {
        val idSetSrc = HashSet<Long>()
        idSetSrc.add(currentMail!!.id)
        val messageParams = UnmodifiableSet.unmodifiableSet(idSetSrc)
        persistentCommandEnqueuer.moveMessages(messageParams, targetFolderId)
    }

    // Like markAsNoSpam and markAsUnread, this uses the accountId field and throws when no mail is
    // loaded.
    fun markAsSpam() {
        persistentCommandEnqueuer.setSpam(accountId, currentMail!!.id, true)
    }

    fun markAsNoSpam() {
        persistentCommandEnqueuer.setSpam(accountId, currentMail!!.id, false)
    }

    fun markAsUnread() {
        persistentCommandEnqueuer.toggleUnread(accountId, currentMail!!.id, true)
    }

    // Does nothing when the mail has no unsubscribe URI. One-click newsletters run the unsubscribe
    // command, and its boolean result picks the success or error message. Other newsletters post
    // the URI as an event for the UI to open.
    fun unsubscribeFromNewsletter() {
        currentMail!!.newsletterUnsubscribeUri?.let { uri ->
            if (currentMail!!.isOneClickNewsletterUnsubscription) {
                val oneClickCommand = newsletterUnsubscribeCommandProvider.getNewsletterOneClickUnsubscribeCommand(uri)
                rxCommandExecutor.execute(oneClickCommand) {
                    if (it) {
                        _messageLiveData.postValue(R.string.success_one_click_unsubscribe)
                    } else {
                        _messageLiveData.postValue(R.string.error_one_click_unsubscribe)
                    }
                }
            } else {
                _unsubscribeUriEvent.postValue(Event(uri))
            }
        }
    }

    // When offline, only a no-connection error is posted. When online, IN_PROGRESS is posted at
    // once and every status from the save observable follows with the same list position. A null
    // attachmentId throws before anything is posted.
    fun saveAttachmentOnDevice(attachmentId: Long?, position: Int) {
        if (connectivityManagerWrapper.isConnectedToInternet()) {
            val sendSavedAttachmentObs = saveAttachmentToFile.getSaveAttachmentOnDeviceObservable(attachmentId!!)

            _saveAttachmentToFileStatusLiveData.postValue(
                Event(
                    AttachmentStatusAndPosition(
                        AttachmentStatusWrapper(null, AttachmentSaveStatus.IN_PROGRESS),
                        position
                    )
                )
            )

            compositeDisposable.add(
                sendSavedAttachmentObs.subscribeOn(Schedulers.io())
                    .subscribe({ attachmentStatusAndUri: AttachmentStatusWrapper ->
                        _saveAttachmentToFileStatusLiveData.postValue(
                            Event(AttachmentStatusAndPosition(attachmentStatusAndUri, position))
                        )
                    }, { throwable: Throwable ->
                        Timber.e(throwable)
                        _attachmentErrorLiveData.postValue(Event(R.string.msgAttachmentsCouldNotBeLoaded))
                        _saveAttachmentToFileStatusLiveData.postValue(
                            Event(
                                AttachmentStatusAndPosition(
                                    AttachmentStatusWrapper(null, AttachmentSaveStatus.FAILURE),
                                    position
                                )
                            )
                        )

                        // We don't want to send Crash analytics for this exception
                        if (throwable.cause !is IOException) {
                            crashManager.submitHandledCrash(throwable, "Failure in saveAttachmentOnDevice()")
                        }
                    })
            )
        } else {
            _attachmentErrorLiveData.postValue(Event(R.string.toast_no_connection))
        }
    }

    // Checks for a network connection, then requires non-empty temporary URI, attachment URI and
    // name, and posts a specific error for each failed check. Then it requests a resumable upload
    // URI on an io thread. Credentials are built from the account inside the callback, and
    // account!! throws there if the account is gone.
    fun saveToCloud(
        attachmentId: Long,
        attachmentUri: String?,
        attachmentName: String?,
        temporaryUri: String?
    ) {
        if (!hasActiveNetworkConnection()) {
            _attachmentErrorLiveData.postValue(Event(R.string.toast_no_connection))

            return
        }

        if (StringUtils.isEmpty(temporaryUri) ||
            StringUtils.isEmpty(attachmentUri) || StringUtils.isEmpty(attachmentName)
        ) {
            Timber.w(
                "Cannot upload attachment to SD, because attachment.androidStoreData is null or empty: %s",
                attachmentName
            )
            _attachmentErrorLiveData.postValue(Event(R.string.tus_upload_error_cant_extract_temp_url))

            return
        }

        val mailId = getMailId()
        compositeDisposable.add(
            attachmentRepository.getSaveToCloudObservable(mailId, attachmentUri!!, accountId)
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { resumableUploadUri ->
                        val account = this.account!!
                        val smartDriveCredentials = SmartDriveCredentials(
                            account.uuid,
                            account.androidAccount,
                            account.mobileContextEndpoint
                        )
                        val attachmentEvent = AttachmentSaveToCloudEvent(
                            smartDriveCredentials,
                            attachmentName!!,
                            attachmentId,
                            resumableUploadUri
                        )
                        _saveToCloudLiveData.postValue(Event(attachmentEvent))
                    },
                    { throwable: Throwable -> handleErrorDuringRequestingCloudUploadUri(throwable) }
                )
        )
    }

    // Runs the key import on an io thread and posts each result event. Failures are logged and
    // reported.
    private fun importPublicPgpKey(attachment: Attachment) {
        val importPgpKeyObservable = attachmentRepository.triggerPgpKeyImport(attachment)

        compositeDisposable.add(
            importPgpKeyObservable.subscribeOn(Schedulers.io())
                .subscribe(
                    { attachmentEvent: PublicKeyAttachmentEvent ->
                        _pgpKeyImportLiveData.postValue(Event(attachmentEvent))
                    }
                ) { throwable: Throwable ->
                    Timber.w(throwable)
                    crashManager.submitHandledCrash(throwable, "Public key import issue")
                }
        )
    }

    // Returns false when there is no account or when its brand equals 3.
    fun isCloudFeatureAvailable(): Boolean {
        val account = this.account
        return account != null && account.brand != 3
    }

    // Reads attachments on an io thread, drops those with a null or empty name and maps the rest
    // to list items. For example, the names "a.pdf", "" and null give one item. getMailId runs
    // inside the callable, so a missing mail reaches the error handler.
    private fun loadAttachments() {
        compositeDisposable.add(Observable.fromCallable { attachmentRepository.getAttachmentsBlocking(getMailId()) }
            .flatMapIterable { attachments -> attachments }
            .filter { attachment -> !attachment.name.isNullOrEmpty() }
            .toList()
            .map { attachments -> attachments.map { attachment -> AttachmentListItemRepresentation(attachment) } }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { allAttachments ->
                    _attachmentsLiveData.postValue(
                        allAttachments.toMutableList()
                    )
                }
            ) { throwable: Throwable ->
                Timber.w(throwable)
                crashManager.submitHandledCrash(throwable, "Attachments loading issue")
            }
        )
    }

    // Every upload URI failure gets the same general transfer message.
    private fun handleErrorDuringRequestingCloudUploadUri(throwable: Throwable) {
        Timber.e(throwable, "Error while uploading attachment to cloud")
        _attachmentErrorLiveData.postValue(Event(R.string.tus_upload_error_transfer_general))
    }

    fun hasActiveNetworkConnection(): Boolean {
        return connectivityManagerWrapper.isConnectedToInternet()
    }

    // Reads the PGP flag on an io thread. If it is enabled, the attachment is downloaded.
    // Otherwise the UI is asked to offer PGP activation. A missing account throws inside the
    // callable and goes to the error handler.
    fun openPublicKeyAttachment(attachmentId: Long) {
        compositeDisposable.add(
            Observable.fromCallable { account!!.isPgpEnabled }
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { pgpSupportAvailable ->
                        if (pgpSupportAvailable) {
                            downloadPublicKeyAttachment(attachmentId)
                        } else {
                            _askForPgpActivationView.postValue(true)
                        }
                    },
                    { throwable: Throwable ->
                        Timber.e(throwable, "Couldn't load account for importing pgp key")
                        crashManager.submitHandledCrash(throwable, "Couldn't load account for importing pgp key")
                    }
                )
        )
    }

    // A null attachment makes the Maybe empty, and nothing happens. The filter checks the PGP flag
    // and key file type again before the delegate starts the download. The delegate's download
    // stream then feeds the import subscription set up in init.
    private fun downloadPublicKeyAttachment(attachmentId: Long) {
        compositeDisposable.add(Maybe.fromCallable { attachmentRepository.getAttachmentBlocking(attachmentId) }
            .toObservable()
            .filter { attachment ->
                account!!.isPgpEnabled &&
                    attachmentRepository.isAttachmentPublicKeyFile(attachment.contentType, attachment.name)
            }
            .subscribeOn(Schedulers.io())
            .subscribe(
                { pgpInviteDelegate!!.startAttachmentDownloadCommand(it, false) }
            ) { throwable ->
                Timber.e(throwable, "Couldn't load attachment for importing pgp key")
                crashManager.submitHandledCrash(throwable, "Couldn't load attachment for importing pgp key")
            }
        )
    }

    // Downloaded files must pass the PGP and key type checks again before importPublicPgpKey
    // imports them.
    private fun subscribeToPublicKeyAttachmentDownloadProcessor() {
        compositeDisposable.add(
            pgpInviteDelegate!!.publicKeyAttachmentDownloadProcessor
                .filter { attachment ->
                    account!!.isPgpEnabled &&
                        attachmentRepository.isAttachmentPublicKeyFile(attachment.contentType, attachment.name)
                }
                .subscribeOn(Schedulers.io())
                .subscribe({ attachment: Attachment -> importPublicPgpKey(attachment) }) { throwable: Throwable ->
                    Timber.e(throwable, "Couldn't publishSubject post to file to pgp happens")
                    crashManager.submitHandledCrash(throwable, "Couldn't publishSubject post to file to pgp happens")
                }
        )
    }

    // Throws if either argument is null.
    fun isAttachmentPublicKeyFile(contentType: String?, fileName: String?): Boolean {
        return attachmentRepository.isAttachmentPublicKeyFile(contentType!!, fileName!!)
    }

    // Holds the last state passed to onMenuChange. It is false until the first call.
    private var isMenuOpened = false
    fun onMenuChange(state: Boolean) {
        isMenuOpened = state
    }

    fun wasMenuOpenedBefore(): Boolean {
        return isMenuOpened
    }

    // Posts the current message again so observers receive it once more. If nothing has been
    // posted yet, null is posted.
    fun showLastError() {
        _messageLiveData.postValue(_messageLiveData.value)
    }

    object BodyDownloadedMismatchException : Exception() {
        const val MESSAGE = "Mismatch in loadMailBody() due to getBodyDownloaded(), possible blank screen"
    }

    companion object {
        /**
         * Sent, drafts and outbox folders never pass this check.
         */
        private fun folderSupportsDispositionNotification(folderType: Int): Boolean {
            // Sent, drafts and outbox never prompt for a read receipt.
            return folderType != FolderTypes.SENT && folderType != FolderTypes.DRAFTS &&
                folderType != FolderTypes.OUTBOX
        }

        /**
         * Smart mails are those whose header type is neither NONE nor IMPORTANT.
         */
        private fun isSmartMail(mailViewItem: MailViewItem): Boolean {
            return mailViewItem.smartHeaderType !== SmartHeaderType.NONE &&
                mailViewItem.smartHeaderType !== SmartHeaderType.IMPORTANT
        }

        /**
         * Tracking is allowed only when account tracking info exists and its permission flag is
         * set. Missing info counts as not allowed.
         */
        private fun accountAllowsTracking(
            accountId: Long,
            trackingPlugin: TrackingModulePlugin
        ): Boolean {
            val accountInfo = trackingPlugin.getTrackingAccountInfo(accountId)
            return accountInfo != null && accountInfo.trackingPermissions.isBrainTrackingAllowed
        }
    }
}
