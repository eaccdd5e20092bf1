/*
 * Hosts MailListFragment, passing the intent's extras unchanged as the fragment's arguments.
 * intent() encodes the account id together with one kind of list (a folder, a search query or an
 * order of mail uids) under separate keys, and the fragment decodes them back into a list.
 */
package com.meltarix.portal.ui.maillist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.MailList
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery

/** The mail list screen: hosts [MailListFragment] for the account and list of its intent. */
class MailListActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding another would stack a second list.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MailListFragment().apply { arguments = intent.extras })
                .commitNow()
        }
    }

    companion object {
        /** The account -100 is the unified account: every account's inbox. */
        fun intent(context: Context, accountId: Long, list: MailList): Intent {
            val intent = Intent(context, MailListActivity::class.java).putExtra(MailListFragment.ARG_ACCOUNT_ID, accountId)
            // Each kind of list writes only its own keys; the fragment checks the query key first,
            // then the order uids, and otherwise reads a folder.
            return when (list) {
                is Folder -> intent.putExtra(MailListFragment.ARG_FOLDER_ID, list.getFolderId())
                    .putExtra(MailListFragment.ARG_VIRTUAL, list is Folder.VirtualFolder)
                is SearchQuery -> intent.putExtra(MailListFragment.ARG_QUERY, list.query)
                is Order -> intent.putExtra(MailListFragment.ARG_ORDER_UIDS, list.remoteMailUids.toTypedArray())
            }
        }
    }
}
