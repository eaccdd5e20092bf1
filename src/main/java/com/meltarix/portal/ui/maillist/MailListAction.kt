package com.meltarix.portal.ui.maillist

/**
 * The actions a mail list can offer in its action mode.
 */
enum class MailListAction {
    READ, MOVE, STAR, SELECT_ALL, REPLY, FORWARD, SPAM
}
