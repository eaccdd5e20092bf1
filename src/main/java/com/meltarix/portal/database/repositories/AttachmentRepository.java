package com.meltarix.portal.database.repositories;

import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.database.room.dao.AttachmentDao;
import com.meltarix.portal.ui.attachment.Attachment;

import java.util.List;

public class AttachmentRepository {

    private final AttachmentDao attachmentDao;

    public AttachmentRepository(MailDatabase database) {
        attachmentDao = database.attachmentDao();
    }

    public List<Attachment> getAttachmentsBlocking(long mailId) {
        return attachmentDao.getAttachments(mailId);
    }

    /** Null when the attachment is not stored. */
    public Attachment getAttachmentBlocking(long attachmentId) {
        return attachmentDao.getAttachment(attachmentId);
    }
}
