package com.meltarix.portal.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.meltarix.portal.app.MailApplication
import com.meltarix.portal.ui.maillist.view.MailSelectorInterface
import de.web.mobile.android.mail.R

/**
 * Lists the account's folders but the current one; choosing one moves the selected mails of the
 * list that opened it there, or the mail of the [MailMover] screen that opened it.
 */
class ChooseFolderDialogFragment : DialogFragment() {

    private val appComponent get() = (requireActivity().application as MailApplication).appComponent

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val folders = appComponent.mailDatabase.folderDao().getFolders(args.getLong(ARG_ACCOUNT_ID))
            .filter { it.id != args.getLong(ARG_FOLDER_ID) }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.choose_folder_title)
            .setItems(folders.map { it.name }.toTypedArray()) { _, which -> moveSelectionTo(folders[which].id) }
            .create()
    }

    private fun moveSelectionTo(folderId: Long) {
        (parentFragment as? MailMover)?.let { return it.moveMail(folderId) }
        val selector = (parentFragment ?: parentFragmentManager.fragments.first { it is MailSelectorInterface }) as MailSelectorInterface
        appComponent.persistentCommandEnqueuer.moveMessages(selector.getSelectedIds(), folderId)
        selector.setAllSelected(false)
    }

    /** A screen of one mail, which moves that mail itself. */
    interface MailMover {
        fun moveMail(folderId: Long)
    }

    companion object {
        private const val ARG_ACCOUNT_ID = "accountId"
        private const val ARG_FOLDER_ID = "folderId"

        @JvmStatic
        fun newInstance(accountId: Long, folderId: Long) = ChooseFolderDialogFragment().apply {
            arguments = bundleOf(ARG_ACCOUNT_ID to accountId, ARG_FOLDER_ID to folderId)
        }
    }
}
