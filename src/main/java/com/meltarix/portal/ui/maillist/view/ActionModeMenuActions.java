/*
 * Decides which contextual action-mode items are shown for a mail selection and carries out the
 * tapped item, for both a folder's mail list and a search result list. prepareMenu combines the
 * provider's supported actions with the folder type, the spam state and the selection count. It
 * sets some items at once and posts the read, star and select items to the main looper.
 * onActionItemClicked and onSearchActionItemClicked dispatch on the menu item id to the selector,
 * the persistent command enqueuer, the compose starter or a folder chooser dialog, and report
 * actions to the tracker. The folder path uses the caller's folder type and an empty label, while
 * the search path looks up a tracking folder type in the mail repository and adds a source label.
 */
package com.meltarix.portal.ui.maillist.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.mail.tracking.MailModuleTracker;
import com.meltarix.portal.android.mail.tracking.TrackerSection;
import com.meltarix.portal.android.mail.types.FolderTypes;
import com.meltarix.portal.database.repositories.MailRepository;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.mail.maillist.ui.MailListMenuActionHandler;
import com.meltarix.portal.model.Folder;
import com.meltarix.portal.service.PersistentCommandEnqueuer;
import com.meltarix.portal.tracking.MailTrackerSections;
import com.meltarix.portal.ui.dialog.ChooseFolderDialogFragment;
import com.meltarix.portal.ui.maillist.MailComposeStarter;
import com.meltarix.portal.ui.maillist.MailListAction;
import com.meltarix.portal.ui.maillist.MailListActionProvider;
import com.meltarix.portal.ui.search.SearchRepo;

import de.web.mobile.android.mail.R;

import java.util.List;
import java.util.Set;

import javax.inject.Inject;

/**
 * Keeps no selection state of its own; the selection, account and folder arrive as arguments on
 * each call, so one instance can serve repeated menu passes and clicks.
 */
public class ActionModeMenuActions {


    @Inject
    MailListActionProvider mailListActionProvider;
    @Inject
    MailModuleTracker trackerHelper;
    /**
     * Consulted only by getSourceLabel, to tell full-text search apart from plain search in
     * tracking labels.
     */
    @Inject
    SearchRepo searchRepo;
    @Inject
    MailComposeStarter mailComposeStarter;
    @Inject
    PersistentCommandEnqueuer persistentCommandEnqueuer;
    @Inject
    Preferences preferences;
    /**
     * Injected context used only to show the spam toasts, so the toasts do not depend on the
     * fragment's activity.
     */
    @Inject
    Context context;
    /**
     * Used only by getTrackingFolderType, to find which folder types the selected mail ids belong
     * to.
     */
    @Inject
    MailRepository mailRepository;

    public ActionModeMenuActions() {
        // All fields are filled here, before any method can run, so ComponentProvider must already
        // hold an application component when an instance is created.
        ComponentProvider.getApplicationComponent().inject(this);
    }

    /**
     * Every item id looked up here is dereferenced without a null check, so the menu passed in
     * must contain all of them. Each item needs its action in the supported list and also passes
     * the folder, spam and selection rules below.
     */
    public void prepareMenu(MailSelectorInterface mailSelectorInterface, long accountId, int selectedFolderType, Menu menu) {
        // The supported actions depend on both the folder type and the account, and the same list
        // is captured by the posted lambda below.
        List<MailListAction> mailListActionList = mailListActionProvider.getListOfSupportedActions(selectedFolderType, accountId);

        // outbox and drafts hide the read toggle and the move action
        boolean restrictedFolder = ((selectedFolderType == FolderTypes.OUTBOX) || (selectedFolderType == FolderTypes.DRAFTS));

        // Example: in drafts the read toggle stays hidden even when READ is supported, and in the
        // inbox it shows only if READ is in the list.
        menu.findItem(R.id.toggle_read).setVisible(!restrictedFolder && mailListActionList.contains(MailListAction.READ));
        setVisibility(menu, !restrictedFolder && mailListActionList.contains(MailListAction.MOVE), R.id.move);

        // Read once and passed to the spam, not-spam and reply setters, so all three decide from
        // the same answer.
        boolean everySelectionInSpam = mailSelectorInterface.isEverySelectionInSpam();

        setSpamVisibility(accountId, menu, mailListActionList, everySelectionInSpam);
        setNonSpamVisibility(menu, selectedFolderType, mailListActionList, everySelectionInSpam);

        // Example: three selected mails give true, which hides forward, reply and reply-all; one
        // selected mail gives false, and so does an empty selection.
        boolean isMultipleSelection = mailSelectorInterface.getSelectedCount() > 1;
        setForwardVisibility(menu, selectedFolderType, mailListActionList, isMultipleSelection);
        setReplyPossibleVisibility(menu, selectedFolderType, mailListActionList, everySelectionInSpam, isMultipleSelection);

        // The remaining menu items are updated in a later main thread pass.
        new Handler(Looper.getMainLooper()).post(() -> {
            // The lambda queries the selector when it runs, not when it is posted, so titles and
            // select items reflect the selection at that later moment.
            prepareReadUnreadToggleMenuItem(mailSelectorInterface, menu);
            if (mailListActionList.contains(MailListAction.STAR)) {
                prepareStarMenuItem(mailSelectorInterface, menu);
            } else {
                menu.findItem(R.id.toggle_star).setVisible(false);
            }
            // Example: with every mail selected, select_all is hidden and deselect_all shown; both
            // items also need SELECT_ALL to be supported.
            menu.findItem(R.id.select_all).setVisible((!mailSelectorInterface.allSelected()) && mailListActionList.contains(MailListAction.SELECT_ALL));
            menu.findItem(R.id.deselect_all).setVisible((!mailSelectorInterface.noneSelected()) && mailListActionList.contains(MailListAction.SELECT_ALL));
        });
    }

    /**
     * The int folder type from prepareMenu is widened to long here and compared with the
     * FolderTypes constants.
     */
    private void setReplyPossibleVisibility(Menu menu, long selectedFolderType, List<MailListAction> mailListActionList, boolean everySelectionInSpam, boolean isMultipleSelection) {
        // Reply and reply-all are hidden for a multiple selection, an all-spam selection or the
        // drafts, and they also need REPLY to be supported.
        boolean replyPossible = !(isMultipleSelection || everySelectionInSpam || selectedFolderType == FolderTypes.DRAFTS) && mailListActionList.contains(MailListAction.REPLY);
        setVisibility(menu, replyPossible, R.id.reply);
        setVisibility(menu, replyPossible, R.id.reply_all);
    }

    private void setForwardVisibility(Menu menu, long selectedFolderType, List<MailListAction> mailListActionList, boolean isMultipleSelection) {
        // Forward follows the same single-selection and drafts rules as reply, but it stays
        // available for an all-spam selection.
        boolean forwardPossible = !(isMultipleSelection || (selectedFolderType == FolderTypes.DRAFTS)) && mailListActionList.contains(MailListAction.FORWARD);
        setVisibility(menu, forwardPossible, R.id.forward);
    }

    private void setNonSpamVisibility(Menu menu, long selectedFolderType, List<MailListAction> mailListActionList, boolean everySelectionInSpam) {
        // By Java precedence this is everySelectionInSpam || (spam folder && SPAM supported). So when
        // every selection is in spam the item shows even if SPAM is not in the supported list.
        boolean markNonSpamPossible = everySelectionInSpam || (selectedFolderType == FolderTypes.SPAM) && mailListActionList.contains(MailListAction.SPAM);
        // Example: with two selected mails both in spam, this is true in any folder, even when the
        // supported list lacks SPAM.
        setVisibility(menu, markNonSpamPossible, R.id.mark_as_not_spam);
    }

    private void setSpamVisibility(long accountId, Menu menu, List<MailListAction> mailListActionList, boolean everySelectionInSpam) {
        // Example: an account whose spam folder name is "-NONE-" hides mark_as_spam even in a
        // folder where SPAM is supported.
        boolean spamPossible = !everySelectionInSpam && isSpamFolderAvailable(accountId) && mailListActionList.contains(MailListAction.SPAM);
        menu.findItem(R.id.mark_as_spam).setVisible(spamPossible);
    }

    /**
     * For all accounts the spam folder counts as available only if no account has "-NONE-" as its spam
     * folder name, compared case-insensitively. An empty account list therefore gives true. A
     * single account that cannot be found gives false.
     */
    private boolean isSpamFolderAvailable(long accountId) {
        // The combined view is detected by comparing the account id with the ALL_ACCOUNTS
        // constant, and then every configured account is checked instead of one.
        if (FolderTypes.ALL_ACCOUNTS == accountId) {
            for (Account account : preferences.getAccounts()) {
                if ("-NONE-".equalsIgnoreCase(account.getSpamFolderName())) {
                    return false;
                }
            }
            return true;
        } else {
            Account account = preferences.getAccount(accountId);
            return account != null && !"-NONE-".equalsIgnoreCase(account.getSpamFolderName());
        }
    }

    /**
     * Most visibility setters go through this helper; toggle_read and mark_as_spam call findItem
     * directly, with the same effect.
     */
    private void setVisibility(Menu menu, boolean isVisible, int itemId) {
        menu.findItem(itemId).setVisible(isVisible);
    }

    private void prepareReadUnreadToggleMenuItem(MailSelectorInterface mailSelectorInterface, Menu menu) {

        // Example: an unread selection gives false and the item offers mark read; otherwise it
        // offers mark unread with the matching icon.
        boolean isMarkAsUnread = !mailSelectorInterface.isSelectionUnread();
        MenuItem readUnreadToggleMenuItem = menu.findItem(R.id.toggle_read);
        readUnreadToggleMenuItem.setTitle(isMarkAsUnread ? R.string.message_list_mark_unread_action : R.string.message_list_mark_read_action);
        readUnreadToggleMenuItem.setIcon(isMarkAsUnread ? R.drawable.ic_action_unread_vector : R.drawable.ic_action_read_vector);
    }

    private void prepareStarMenuItem(MailSelectorInterface mailSelectorInterface, Menu menu) {
        // A starred selection gives the not-starred title; any other selection is offered mark as
        // starred. The icon is left unchanged.
        boolean markAsStarred = !mailSelectorInterface.isSelectionStarred();
        menu.findItem(R.id.toggle_star).setTitle(markAsStarred ? R.string.mark_as_starred : R.string.mark_as_not_starred);
    }

    /**
     * Returns true when the item id is one of the handled ones and false for any other id, after
     * doing nothing.
     */
    public boolean onActionItemClicked(MailListMenuActionHandler mailListMenuActionHandler,
                                       MailSelectorInterface mailSelectorInterface,
                                       long accountId,
                                       Folder folder, int selectedFolderType,
                                       MenuItem menuItem) {

        int itemId = menuItem.getItemId();
        if (itemId == R.id.select_all) {
            mailSelectorInterface.setAllSelected(true);
            // The action mode is refreshed after selecting all, and the tracker then receives the
            // ids of the full selection.
            mailListMenuActionHandler.refreshActionMode();
            callTracker(MailTrackerSections.MAILLIST_SELECT_ALL, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
        } else if (itemId == R.id.deselect_all) {
            // Tracked before deselecting, so the tracker call reads the selection as it stood when
            // the item was tapped.
            callTracker(MailTrackerSections.MAILLIST_DESELECT_ALL, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
            deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);
        } else if (itemId == R.id.delete) {
            mailSelectorInterface.deleteSelected();
            callTracker(MailTrackerSections.MAILLIST_DELETE, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
        } else if (itemId == R.id.reply) {
            // Passes an empty label because the folder list has no search source. The helper
            // tracks and composes only for exactly one selected mail, but the selection is cleared
            // and the action mode closed either way.
            replyIfPossible(mailListMenuActionHandler.getActivity(), mailSelectorInterface, accountId, selectedFolderType, "");
            deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);
        } else if (itemId == R.id.reply_all) {
            replyAllIfPossible(mailListMenuActionHandler.getActivity(), mailSelectorInterface, accountId, selectedFolderType, "");
            deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);
        } else if (itemId == R.id.forward) {
            forwardIfPossible(mailListMenuActionHandler.getActivity(), mailSelectorInterface, accountId, selectedFolderType, "");
            deselectAllAndCloseActionMode(mailListMenuActionHandler, mailSelectorInterface);
        } else if (itemId == R.id.move) {
            // The current folder's id goes to the dialog, so the folder argument must be non-null
            // whenever the move item is tapped.
            ChooseFolderDialogFragment chooseFolderFragment = ChooseFolderDialogFragment.newInstance(accountId, folder.getFolderId());
            chooseFolderFragment.show(mailListMenuActionHandler.getChildFragmentManager(), "ChooseFolderDialogFragment");
            callTracker(MailTrackerSections.MOVE_MAILS_CLICK_ACTION_LIST, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
        } else if (itemId == R.id.toggle_read) {
            // The flag is the inverse of isSelectionUnread, matching the toggle title: an unread
            // selection passes false.
            persistentCommandEnqueuer.toggleUnread(mailSelectorInterface.getSelectedIds(), !mailSelectorInterface.isSelectionUnread());
            callTracker(MailTrackerSections.MAILLIST_TOGGLE_READ, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
        } else if (itemId == R.id.mark_as_spam) {
            persistentCommandEnqueuer.setSpam(mailSelectorInterface.getSelectedIds(), true);
            // The plural form follows the selected count, so one mail and three mails pick
            // different quantity strings.
            Toast.makeText(context, mailListMenuActionHandler.getResources().getQuantityString(R.plurals.messages_moved_toast, mailSelectorInterface.getSelectedCount()), Toast.LENGTH_LONG).show();
            callTracker(MailTrackerSections.MAILLIST_MARK_AS_SPAM, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
            // Unlike the not-spam branch, this branch clears the selection after tracking.
            mailSelectorInterface.setAllSelected(false);
        } else if (itemId == R.id.mark_as_not_spam) {
            persistentCommandEnqueuer.setSpam(mailSelectorInterface.getSelectedIds(), false);
            Toast.makeText(context, mailListMenuActionHandler.getResources().getQuantityString(R.plurals.messages_moved_toast, mailSelectorInterface.getSelectedCount()), Toast.LENGTH_LONG).show();
            callTracker(MailTrackerSections.MAILLIST_MARK_AS_NOT_SPAM, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
        } else if (itemId == R.id.toggle_star) {
            // A starred selection passes false and any other passes true, matching the title set
            // in prepareStarMenuItem.
            persistentCommandEnqueuer.toggleStar(mailSelectorInterface.getSelectedIds(), !mailSelectorInterface.isSelectionStarred());
            callTracker(MailTrackerSections.MAILLIST_TOGGLE_STAR, accountId, selectedFolderType, mailSelectorInterface.getSelectedIds());
        } else {
            return false;
        }

        return true;
    }

    private void deselectAllAndCloseActionMode(final MailListMenuActionHandler mailListMenuActionHandler, final MailSelectorInterface mailSelectorInterface) {
        // The selection is cleared before the action mode is closed, and both happen whether or
        // not the preceding compose action ran.
        mailSelectorInterface.setAllSelected(false);
        mailListMenuActionHandler.closeActionModeIfOpen(true);
    }

    /**
     * Overload without a label, used by the folder-list path.
     */
    private void callTracker(final TrackerSection trackerSection, final long accountId, final int selectedFolderType, final Set<Long> selectedIds) {
        trackerHelper.trackMailAction(trackerSection, selectedFolderType, selectedIds, accountId);
    }

    /**
     * Labelled overload, used by the search path to pass the source label built in getSourceLabel.
     */
    private void callTracker(final TrackerSection trackerSection, final long accountId, final int selectedFolderType, final Set<Long> selectedIds, final String additionalLabels) {
        trackerHelper.trackMailAction(trackerSection, selectedFolderType, selectedIds, accountId, additionalLabels);
    }

    /**
     * Example: an order list gives "source=tnt" whatever the search setting; otherwise an account
     * with full-text search enabled gives "source=FTS" and any other gives "source=search".
     */
    private String getSourceLabel(long accountId, boolean isOrderList) {
        if (isOrderList) {
            return "source=tnt";
        }
        return searchRepo.isFullTextSearchFeatureEnabled(accountId) ? "source=FTS" : "source=search";
    }

    /**
     * Search variant: it takes the activity and action mode directly, and it derives the folder
     * type for tracking from the selected ids instead of taking one from the caller.
     */
    public boolean onSearchActionItemClicked(final FragmentActivity activity,
                                             final MailSelectorInterface mailSelectorInterface,
                                             final MailListActionMode mailListActionMode,
                                             final long accountId,
                                             final MenuItem menuItem,
                                             boolean isOrderList) {
        // The ids are read once before dispatch; every branch below tracks them, but select-all tracks the selection it makes.
        Set<Long> mailIDS = mailSelectorInterface.getSelectedIds();

        // One repository query per click, made before dispatch even for items that turn out to be
        // unhandled.
        int folderType = getTrackingFolderType(mailIDS);

        int itemId = menuItem.getItemId();
        // The label is built before the id is checked, so an unhandled id still consults the
        // search repo.
        String additionalLabel = getSourceLabel(accountId, isOrderList);

        if (itemId == R.id.select_all) {
            mailSelectorInterface.setAllSelected(true);
            mailListActionMode.refreshActionMode();
            // The folder type is looked up again because selecting all may add mails from other
            // folder types.
            callTracker(MailTrackerSections.MAILLIST_SELECT_ALL, accountId, getTrackingFolderType(mailSelectorInterface.getSelectedIds()), mailSelectorInterface.getSelectedIds(), additionalLabel);
        } else if (itemId == R.id.deselect_all) {
            mailSelectorInterface.setAllSelected(false);
            mailListActionMode.closeActionModeIfOpen(true);
            // Uses the ids and folder type read on entry instead of querying the selector again
            // after it has been deselected.
            callTracker(MailTrackerSections.MAILLIST_DESELECT_ALL, accountId, folderType, mailIDS, additionalLabel);
        } else if (itemId == R.id.delete) {
            mailSelectorInterface.deleteSelected();
            callTracker(MailTrackerSections.MAILLIST_DELETE, accountId, folderType, mailIDS, additionalLabel);
        } else if (itemId == R.id.reply) {
            // The folder type from the repository is passed to the helper, so a reply from search
            // is tracked with the type of its own mail.
            replyIfPossible(activity, mailSelectorInterface, accountId, folderType, additionalLabel);
            mailSelectorInterface.setAllSelected(false);
            mailListActionMode.closeActionModeIfOpen(true);
        } else if (itemId == R.id.reply_all) {
            replyAllIfPossible(activity, mailSelectorInterface, accountId, folderType, additionalLabel);
            mailSelectorInterface.setAllSelected(false);
            mailListActionMode.closeActionModeIfOpen(true);
        } else if (itemId == R.id.forward) {
            forwardIfPossible(activity, mailSelectorInterface, accountId, folderType, additionalLabel);
            mailSelectorInterface.setAllSelected(false);
            mailListActionMode.closeActionModeIfOpen(true);
        } else if (itemId == R.id.toggle_read) {
            persistentCommandEnqueuer.toggleUnread(mailIDS, !mailSelectorInterface.isSelectionUnread());
            callTracker(MailTrackerSections.MAILLIST_TOGGLE_READ, accountId, folderType, mailIDS, additionalLabel);
        } else if (itemId == R.id.mark_as_spam) {
            // Unlike the folder path, no toast is shown and the selection is not cleared.
            persistentCommandEnqueuer.setSpam(mailIDS, true);
            callTracker(MailTrackerSections.MAILLIST_MARK_AS_SPAM, accountId, folderType, mailIDS, additionalLabel);
        } else if (itemId == R.id.mark_as_not_spam) {
            persistentCommandEnqueuer.setSpam(mailIDS, false);
            callTracker(MailTrackerSections.MAILLIST_MARK_AS_NOT_SPAM, accountId, folderType, mailIDS, additionalLabel);
        } else if (itemId == R.id.toggle_star) {
            persistentCommandEnqueuer.toggleStar(mailIDS, !mailSelectorInterface.isSelectionStarred());
            callTracker(MailTrackerSections.MAILLIST_TOGGLE_STAR, accountId, folderType, mailIDS, additionalLabel);
        } else if (itemId == R.id.move) {
            // Search results have no current folder here, so -1L is passed as the folder id, and
            // the dialog is shown through the activity's fragment manager rather than a child one.
            ChooseFolderDialogFragment chooseFolderFragment = ChooseFolderDialogFragment.newInstance(accountId, -1L);
            chooseFolderFragment.show(activity.getSupportFragmentManager(), "ChooseFolderDialogFragment");

            callTracker(MailTrackerSections.MOVE_MAILS_CLICK_ACTION_LIST, accountId, folderType, mailIDS, additionalLabel);
        } else {
            return false;
        }

        return true;
    }

    private int getTrackingFolderType(Set<Long> selectedIds) {
        // Example: two selected mails, one in the inbox and one in sent, make the repository list
        // hold two entries, so the result is MIXED.
        int folderType;
        // MIXED when the selected mails come from more than one folder type
        List<Integer> folderTypeIDs = mailRepository.getFolderTypesForMailIds(selectedIds);
        // Exactly one distinct folder type is reported as is. An empty result or two or more types
        // both give MIXED.
        if (folderTypeIDs.size() == 1) {
            // The single Integer entry is unboxed into the int result.
            folderType = folderTypeIDs.get(0);
        } else {
            folderType = FolderTypes.MIXED;
        }
        return folderType;
    }

    /**
     * Acts only when exactly one mail is selected; with zero or several it neither tracks nor
     * composes.
     */
    private void forwardIfPossible(final FragmentActivity activity,
                                   final MailSelectorInterface mailSelectorInterface,
                                   final long accountId,
                                   final int selectedFolderType, String additionalLabel) {
        if (mailSelectorInterface.getSelectedCount() == 1) {
            trackerHelper.trackMailAction(MailTrackerSections.MAILLIST_FORWARD, selectedFolderType,
                    mailSelectorInterface.getSelectedIds(), accountId, additionalLabel);
            // Takes the first id from the set, relying on it holding at least one id when the
            // count is one.
            mailComposeStarter.startForwardMessage(activity, mailSelectorInterface.getSelectedIds().iterator().next());
        }
    }

    /**
     * Same single-selection rule as forwarding: the reply-all action is tracked first, then
     * compose is started for the one selected id.
     */
    private void replyAllIfPossible(final FragmentActivity activity,
                                    final MailSelectorInterface mailSelectorInterface,
                                    final long accountId,
                                    final int selectedFolderType, String additionalLabel) {
        if (mailSelectorInterface.getSelectedCount() == 1) {
            trackerHelper.trackMailAction(MailTrackerSections.MAILLIST_REPLY_ALL, selectedFolderType, mailSelectorInterface.getSelectedIds(), accountId, additionalLabel);
            mailComposeStarter.startReplyAllMessage(activity, mailSelectorInterface.getSelectedIds().iterator().next());
        }
    }

    /**
     * Same single-selection rule as forwarding; the label is empty from the folder path and a
     * source label from the search path.
     */
    private void replyIfPossible(final FragmentActivity activity,
                                 final MailSelectorInterface mailSelectorInterface,
                                 final long accountId,
                                 final int selectedFolderType, String additionalLabel) {
        if (mailSelectorInterface.getSelectedCount() == 1) {
            trackerHelper.trackMailAction(MailTrackerSections.MAILLIST_REPLY, selectedFolderType, mailSelectorInterface.getSelectedIds(), accountId, additionalLabel);
            mailComposeStarter.startReplyMessage(activity, mailSelectorInterface.getSelectedIds().iterator().next());
        }
    }

}
