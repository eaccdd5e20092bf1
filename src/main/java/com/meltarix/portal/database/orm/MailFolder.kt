package com.meltarix.portal.database.orm

/** A folder as the mail view reads it: a row of MailDatabase's folders table. */
data class MailFolder(
    val id: Long,
    val accountId: Long,
    val type: Int,
    val name: String
)
