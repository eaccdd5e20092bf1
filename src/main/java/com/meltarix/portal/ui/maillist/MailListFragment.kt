/*
 * Shows one list's mails from MailListFragmentViewModel in a ListView and keeps its own selection
 * as a set of mail ids, which it exposes to ActionModeMenuActions through MailSelectorInterface
 * and MailListMenuActionHandler. The list is decoded from the arguments and opened in the view
 * model only on first creation. Each mails update goes to showMails, which prunes the selection
 * and then ends or refreshes the action mode. A tap toggles a mail's selection while the action
 * mode is open and otherwise opens the mail in MailViewActivity; a long press always toggles it.
 */
package com.meltarix.portal.ui.maillist

import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.database.orm.Mail
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler
import com.meltarix.portal.mail.maillist.view.MailListFragmentViewModel
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery
import com.meltarix.portal.ui.maildetails.MailViewActivity
import com.meltarix.portal.ui.maillist.view.ActionModeMenuActions
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import de.web.mobile.android.mail.R
import kotlinx.coroutines.launch

/**
 * Shows a list's mails; a tap opens one in the mail view. A long press selects a mail and opens
 * the action mode, whose menu [ActionModeMenuActions] prepares and handles (search and order lists
 * through its search form).
 */
class MailListFragment : Fragment(), MailListMenuActionHandler, MailSelectorInterface {

    /**
     * Resolved through the activity on every access, so it works only while the fragment is
     * attached.
     */
    private val appComponent get() = (requireActivity().application as MailApplication).appComponent
    /**
     * Assigned in onCreate; reading it any earlier throws.
     */
    lateinit var viewModel: MailListFragmentViewModel
        private set
    val actionModeMenuActions by lazy { ActionModeMenuActions() }
    /**
     * Non-null from the first selection until the mode is destroyed; toggle uses it to choose
     * between starting the mode and invalidating it.
     */
    var actionMode: ActionMode? = null
        private set
    /**
     * List positions index into this list, which is replaced whole on each update.
     */
    private var mails: List<Mail> = emptyList()
    /**
     * Ids of selected mails, kept across updates as long as those mails are still listed.
     */
    private val selected = linkedSetOf<Long>()
    private lateinit var listView: ListView

    /**
     * Bundle.getLong gives 0 when the key is missing.
     */
    private val accountId get() = requireArguments().getLong(ARG_ACCOUNT_ID)
    /**
     * Decoded once; when neither a query nor order uids are present, a folder is built, with
     * folder id 0 and virtual false if those keys are also missing.
     */
    private val mailList: MailList by lazy {
        val args = requireArguments()
        when {
            args.containsKey(ARG_QUERY) -> SearchQuery(args.getString(ARG_QUERY)!!)
            args.containsKey(ARG_ORDER_UIDS) -> Order(args.getStringArray(ARG_ORDER_UIDS)!!.toList())
            else -> Folder.withFolderId(args.getLong(ARG_FOLDER_ID), args.getBoolean(ARG_VIRTUAL))
        }
    }

    /** The shown list's folder type; search and order lists have theirs, the unified account shows inboxes. */
    private val folderType get() =
        if (viewModel.isSelectedAccountUnified()) FolderTypes.INBOX else viewModel.mailListRepresentation.value?.type ?: FolderTypes.NO_FOLDER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = appComponent.mailListComponent
        // The factory always returns the component's view model, and ViewModelProvider calls it
        // only when none is stored for this fragment, so the instance survives recreation.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = component.mailListFragmentViewModel() as T
        })[MailListFragmentViewModel::class.java]
        if (savedInstanceState == null) {
            // Only on first creation, so a restored fragment does not reopen its list in the view
            // model.
            viewModel.openMailList(accountId, appComponent.preferences.getAccount(accountId)?.uuid ?: "", mailList)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mail_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listView = view.requireViewById(R.id.mail_list)
        val refreshing = view.requireViewById<View>(R.id.mail_list_refreshing)
        view.requireViewById<View>(R.id.mail_list_refresh).setOnClickListener { viewModel.refresh(true) }
        // Returning true consumes the long press, so it is not also handled as a click.
        listView.setOnItemLongClickListener { _, _, position, _ -> toggle(mails[position].id); true }
        // Outside the action mode, the check mark the tap may have set is cleared before the mail
        // opens, so the row does not look selected.
        listView.setOnItemClickListener { _, _, position, _ -> if (actionMode != null) toggle(mails[position].id) else { listView.setItemChecked(position, false); open(mails[position]) } }
        viewModel.mails.observe(viewLifecycleOwner) { showMails(it) }
        // Collected in the view's lifecycle scope, so collection is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.isRefreshing.collect { refreshing.visibility = if (it) View.VISIBLE else View.GONE }
        }
    }

    private fun showMails(newMails: List<Mail>) {
        mails = newMails
        // Drops ids no longer listed: with {1, 2} selected and new mail ids [2, 3], the selection
        // becomes {2}.
        selected.retainAll(newMails.map { it.id }.toSet())
        listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice,
            newMails.map { "${it.sender ?: ""}: ${it.subject ?: ""}" })
        // The adapter was replaced, so the check marks are set again from selected by position.
        showSelection()
        // Pruning may empty the selection, which ends the mode; otherwise the menu is prepared
        // again for what is still selected.
        if (selected.isEmpty()) closeActionModeIfOpen(false) else refreshActionMode()
    }

    private fun open(mail: Mail) = startActivity(Intent(requireContext(), MailViewActivity::class.java)
        .putExtra(MailViewActivity.EXTRA_MAIL_ID, mail.id).putExtra(MailViewActivity.EXTRA_FOLDER_ID, mail.folderId))

    private fun toggle(mailId: Long) {
        // remove returns false when the id was absent, so this one line flips its membership.
        if (!selected.remove(mailId)) selected.add(mailId)
        showSelection()
        when {
            selected.isEmpty() -> closeActionModeIfOpen(false)
            // The first selection starts the mode; its onPrepareActionMode then builds the menu
            // for that selection.
            actionMode == null -> actionMode = requireActivity().startActionMode(actionModeCallback)
            else -> refreshActionMode()
        }
    }

    private fun showSelection() = mails.forEachIndexed { i, mail -> listView.setItemChecked(i, mail.id in selected) }

    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.menuInflater.inflate(R.menu.maillist_action_mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Runs on creation and again on each invalidate, so the offered items follow the
            // account, the folder type and the current selection.
            actionModeMenuActions.prepareMenu(this@MailListFragment, accountId, folderType, menu)
            return true
        }

        // Folder lists use the folder handler with the view model's current list cast to Folder;
        // search and order lists use the search handler, which is told whether the list is an
        // order.
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = when (val list = mailList) {
            is Folder -> actionModeMenuActions.onActionItemClicked(this@MailListFragment, this@MailListFragment, accountId,
                viewModel.currentMailList as Folder, folderType, item)
            else -> actionModeMenuActions.onSearchActionItemClicked(requireActivity(), this@MailListFragment, this@MailListFragment,
                accountId, item, list is Order)
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // The mode can also end from the user's side, so the reference is cleared here; the
            // selection is left as it is.
            actionMode = null
        }
    }

    override fun refreshActionMode() {
        actionMode?.invalidate()
    }

    override fun closeActionModeIfOpen(deselect: Boolean) {
        // With deselect false the selection stays; finish leads to onDestroyActionMode, which
        // clears actionMode.
        if (deselect) setAllSelected(false)
        actionMode?.finish()
    }

    /**
     * Returns a copy, so callers can iterate it while the selection changes.
     */
    override fun getSelectedIds(): Set<Long> = selected.toSet()

    override fun getSelectedCount(): Int = selected.size

    /**
     * An empty list never counts as all selected; because the selection only holds listed ids,
     * equal sizes mean every mail is selected.
     */
    override fun allSelected(): Boolean = mails.isNotEmpty() && selected.size == mails.size

    override fun noneSelected(): Boolean = selected.isEmpty()

    /**
     * The parameter shadows the field, hence this.selected.
     */
    override fun setAllSelected(selected: Boolean) {
        this.selected.clear()
        if (selected) this.selected.addAll(mails.map { it.id })
        showSelection()
    }

    /**
     * Compares the repository's result with the one-element list [SPAM], so a result such as
     * [SPAM, INBOX] gives false.
     */
    override fun isEverySelectionInSpam(): Boolean =
        selected.isNotEmpty() && appComponent.mailRepository.getFolderTypesForMailIds(selected) == listOf(FolderTypes.SPAM)

    /** True when any selected mail is unread: the toggle then marks them read. */
    override fun isSelectionUnread(): Boolean = mails.any { it.id in selected && it.isUnread }

    /** True when every selected mail is starred: the toggle then unstars them. */
    override fun isSelectionStarred(): Boolean = mails.filter { it.id in selected }.let { it.isNotEmpty() && it.all(Mail::isStarred) }

    /**
     * Enqueues one delete command per selected id for this fragment's account; the selection
     * itself is not cleared here.
     */
    override fun deleteSelected() = selected.forEach { appComponent.persistentCommandEnqueuer.deleteMessageById(accountId, it) }

    /**
     * Argument keys written by MailListActivity.intent and read back by accountId and mailList.
     */
    companion object {
        const val ARG_ACCOUNT_ID = "accountId"
        const val ARG_FOLDER_ID = "folderId"
        const val ARG_VIRTUAL = "virtual"
        const val ARG_QUERY = "query"
        const val ARG_ORDER_UIDS = "orderUids"
    }
}
