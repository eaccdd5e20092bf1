package com.meltarix.portal.mail.maillist.view

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.mail.maillist.MailListModuleAdapter
import com.meltarix.portal.mail.maillist.MailListRepo
import com.meltarix.portal.mail.maillist.data.FolderRepresentation
import com.meltarix.portal.mail.maillist.data.MailListRepresentation
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.repository.InboxAdsRepository
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The mail list screen's state: the list's representation and its mails. Opening a list runs
 * [SetupFlowsBlock], [refresh] runs [RefreshFolderBlock], and every ad load reloads the mails
 * through [AdLoadedCollector].
 */
class MailListFragmentViewModel @Inject constructor(
    val mailListRepo: MailListRepo,
    val mailListModuleAdapter: MailListModuleAdapter,
    val backgroundDispatcher: CoroutineDispatcher,
    inboxAdsRepository: InboxAdsRepository
) : ViewModel() {

    var accountId = 0L
        private set
    var accountUuid = ""
        private set
    lateinit var mailList: MailList
        private set

    /** The list shown, as the ad placement follows it. */
    val currentMailList: MailList get() = mailList

    val filters = MailListFilters()

    /** Completed once the opened list's first representation is there. */
    var deferredUntilMailListLoaded: CompletableDeferred<Unit>? = null
        private set

    internal val _isManualRefreshFlow = MutableStateFlow(false)
    internal val _selectedAccountId = MutableStateFlow(0L)

    private val _mailListRepresentation = MutableStateFlow<MailListRepresentation?>(null)
    val mailListRepresentation: StateFlow<MailListRepresentation?> = _mailListRepresentation

    /** Whether the shown folder is refreshing. */
    val isRefreshing: Flow<Boolean> = UnsafeTransformFlow(_mailListRepresentation)

    /** Every account's inbox while the unified account is shown, else null. */
    var unifiedInboxFolders: List<FolderRepresentation>? = null
        private set

    /** The list where an ad is placed: the shown list. */
    var adPlacement: MailList? = null
        private set

    private val _mails = MutableLiveData<List<Mail>>()
    val mails: LiveData<List<Mail>> = _mails

    private var setupJob: Job? = null
    private var mailsJob: Job? = null

    init {
        viewModelScope.launch { inboxAdsRepository.adLoadFinished.collect { AdLoadedCollector(this@MailListFragmentViewModel)(it) } }
    }

    fun openMailList(accountId: Long, accountUuid: String, mailList: MailList) {
        this.accountId = accountId
        this.accountUuid = accountUuid
        this.mailList = mailList
        _selectedAccountId.value = accountId
        unifiedInboxFolders = null
        deferredUntilMailListLoaded = CompletableDeferred()
        setupJob?.cancel()
        setupJob = viewModelScope.launch { SetupFlowsBlock(mailList, this@MailListFragmentViewModel, accountId).run() }
    }

    fun refresh(showRefreshIndicator: Boolean) {
        viewModelScope.launch { RefreshFolderBlock(mailList, this@MailListFragmentViewModel, accountId, showRefreshIndicator).run() }
    }

    fun isSelectedAccountUnified(): Boolean = _selectedAccountId.value == FolderTypes.ALL_ACCOUNTS.toLong()

    fun onMailListChanged(representation: MailListRepresentation) {
        if ((_mailListRepresentation.value as? FolderRepresentation)?.isRefreshing == true &&
            (representation as? FolderRepresentation)?.isRefreshing == false
        ) {
            _isManualRefreshFlow.value = false
        }
        _mailListRepresentation.value = representation
        collectMailList(accountId, accountUuid, mailList, filters.getFor(mailList))
    }

    /** The unified list's state is its inboxes': refreshing while one of them is. */
    fun onUnifiedInboxFoldersChanged(folders: List<FolderRepresentation>) {
        unifiedInboxFolders = folders
        val shown = folders.firstOrNull { it.isRefreshing } ?: folders.firstOrNull()
        if (shown != null) onMailListChanged(shown) else collectMailList(accountId, accountUuid, mailList, filters.getFor(mailList))
    }

    fun setAdPlacement(mailList: MailList) {
        adPlacement = mailList
    }

    /** (Re)starts delivering the list's mails that pass [filter] to [mails]. */
    fun collectMailList(accountId: Long, accountUuid: String, mailList: MailList, filter: MailListFilter) {
        val folders = unifiedInboxFolders
        mailsJob?.cancel()
        mailsJob = viewModelScope.launch(backgroundDispatcher) {
            mailListRepo.getMailsFlow(accountId, mailList, folders).collect { mails -> _mails.postValue(mails.filter(filter.matches)) }
        }
    }

    /** Hands [onValid] the account and folder to use for [folder]; nothing when the store holds none. */
    suspend fun fixInvalidFolderOrAccount(accountId: Long, folder: Folder, onValid: suspend (Long, Folder) -> Unit) {
        val valid = withContext(backgroundDispatcher) { mailListRepo.findValidFolder(accountId, folder) } ?: return
        onValid(valid.first, valid.second)
    }
}
