package com.meltarix.portal.ui.maildetails

import android.os.Bundle
import androidx.fragment.app.FragmentActivity

/** The mail view screen: hosts [MailViewFragment] for the mail (and folder) of its intent. */
class MailViewActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, MailViewFragment::class.java, intent.extras)
                .commitNow()
        }
    }

    companion object {
        const val EXTRA_MAIL_ID = "mailId"

        /** Id of the (real) folder the mail was opened from; absent when there is none. */
        const val EXTRA_FOLDER_ID = "folderId"
    }
}
