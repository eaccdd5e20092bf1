/*
 * Checks the conversions between folder entities, folders, search queries and orders and their
 * mail list representations. Real and virtual folder entities become FolderRepresentation, which
 * can then give back the matching Folder. SearchQuery and Order values get their own
 * representation types. A Folder value on its own cannot be converted.
 */
package com.meltarix.portal.mail.maillist.data

import com.meltarix.portal.android.database.room.entities.FolderEntity
import com.meltarix.portal.android.database.room.entities.VirtualFolderEntity
import com.meltarix.portal.android.mail.types.FolderTypes
import com.meltarix.portal.model.Folder
import com.meltarix.portal.model.Order
import com.meltarix.portal.model.SearchQuery
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Mail list representations. */
@RunWith(RobolectricTestRunner::class)
class MailListRepresentationTest {

    @Test
    fun foldersBecomeFolderRepresentationsAndBack() {
        // The representation drops the account id (1) and puts a virtual flag second, false here,
        // while the other values keep their order.
        val real = FolderEntity(7, 1, FolderTypes.SPAM, "Spam", true, 123L, 30).toFolderRepresentation()
        assertEquals(FolderRepresentation(7, false, FolderTypes.SPAM, "Spam", true, 123L, 30), real)
        // The round trip back gives an IMAP folder with the same id.
        assertEquals(Folder.ImapFolder(7), real.toFolder())

        val smartInbox = FolderTypes.SMART_FOLDER_OFFSET + FolderTypes.INBOX
        // The virtual entity has no seventh value. Its representation has 0 in that place, the
        // virtual flag true, and the type reduced from SMART_FOLDER_OFFSET + INBOX to INBOX.
        val virtual = VirtualFolderEntity(8, 1, smartInbox, "Newsletters", false, 5L).toFolderRepresentation()
        assertEquals(FolderRepresentation(8, true, FolderTypes.INBOX, "Newsletters", false, 5L, 0), virtual)
        assertEquals(Folder.VirtualFolder(8), virtual.toFolder())
        // A virtual folder whose type is already a folder type keeps it.
        assertEquals(FolderTypes.SPAM, VirtualFolderEntity(9, 1, FolderTypes.SPAM, "S", false, 0).toFolderRepresentation().type)
    }

    @Test
    fun searchAndOrderListsBecomeTheirRepresentationsAndFoldersThrow() {
        val search = SearchQuery("invoice").toFolderRepresentation()
        assertEquals(SearchQueryRepresentation("invoice"), search)
        val order = Order(listOf("a", "b")).toFolderRepresentation()
        assertEquals(OrderRepresentation(listOf("a", "b")), order)
        // Search and order representations both report type 15 and expiryDays 0.
        assertEquals(listOf(15, 0, 15, 0), listOf(search.type, search.expiryDays, order.type, order.expiryDays))
        // Only entities, search queries and orders convert. A bare Folder value of either kind
        // throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Folder.ImapFolder(7).toFolderRepresentation() }
        assertThrows(IllegalArgumentException::class.java) { Folder.VirtualFolder(8).toFolderRepresentation() }
    }
}
