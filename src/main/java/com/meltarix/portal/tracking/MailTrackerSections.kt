/*
 * The tracker sends a section's enum name as the action name, so renaming a constant changes the
 * tracked data.
 */
package com.meltarix.portal.tracking

import com.meltarix.portal.android.mail.tracking.TrackerSection

/** The mail list's and mail view's tracked actions. */
enum class MailTrackerSections : TrackerSection {
    MAILLIST_SELECT_ALL,
    MAILLIST_DESELECT_ALL,
    MAILLIST_DELETE,
    MAILLIST_TOGGLE_READ,
    MAILLIST_TOGGLE_STAR,
    MAILLIST_MARK_AS_SPAM,
    MAILLIST_MARK_AS_NOT_SPAM,
    MAILLIST_REPLY,
    MAILLIST_REPLY_ALL,
    MAILLIST_FORWARD,
    MOVE_MAILS_CLICK_ACTION_LIST,
    MAILVIEW_PRINT,
    MAILVIEW_FAVORITE_ENABLE,
    MAILVIEW_FAVORITE_DISABLE,
    MAILVIEW_CLICK_BODY_LINK,
    TRUSTED_MAILDETAIL,
    PGA_MAILDETAIL,
    PGP_MAIL_DECRYPTED
}
