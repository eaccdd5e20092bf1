package com.meltarix.portal.model

/** What a mail list shows: a folder, an order's mails or a search's results. */
sealed interface MailList

data class Order(val remoteMailUids: List<String>) : MailList

data class SearchQuery(val query: String) : MailList

sealed class Folder : MailList {

    abstract fun getFolderId(): Long

    data class ImapFolder(val id: Long) : Folder() {
        override fun getFolderId() = id
    }

    data class VirtualFolder(val id: Long) : Folder() {
        override fun getFolderId() = id
    }

    companion object {
        @JvmStatic
        fun withFolderId(id: Long, isVirtual: Boolean): Folder = if (isVirtual) VirtualFolder(id) else ImapFolder(id)
    }
}
