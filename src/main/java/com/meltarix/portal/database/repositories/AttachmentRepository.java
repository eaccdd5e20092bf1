package com.meltarix.portal.database.repositories;

import android.net.Uri;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.database.room.dao.AttachmentDao;
import com.meltarix.portal.event.PublicKeyAttachmentEvent;
import com.meltarix.portal.pgp.PgpKeyStore;
import com.meltarix.portal.ui.attachment.Attachment;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

public class AttachmentRepository {

    private final AttachmentDao attachmentDao;

    private final Preferences preferences;

    public AttachmentRepository(MailDatabase database, Preferences preferences) {
        attachmentDao = database.attachmentDao();
        this.preferences = preferences;
    }

    public List<Attachment> getAttachmentsBlocking(long mailId) {
        return attachmentDao.getAttachments(mailId);
    }

    /** Null when the attachment is not stored. */
    public Attachment getAttachmentBlocking(long attachmentId) {
        return attachmentDao.getAttachment(attachmentId);
    }

    /**
     * An OpenPGP public key file: sent as application/pgp-keys, or an .asc file without the type of a PGP
     * signature or message.
     */
    public boolean isAttachmentPublicKeyFile(String contentType, String fileName) {
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/pgp-keys")) {
            return true;
        }
        return !type.startsWith("application/pgp-") && name.endsWith(".asc");
    }

    /** Imports the keys of a downloaded key attachment into its account's public key ring. */
    public Observable<PublicKeyAttachmentEvent> triggerPgpKeyImport(Attachment attachment) {
        return Observable.fromCallable(() -> {
            Account account = preferences.getAccount(attachment.getAccountId());
            if (account == null || attachment.getAndroidStoreData() == null) {
                throw new IOException("Key attachment " + attachment.getId() + " has no account or file");
            }
            byte[] keyFile = Files.readAllBytes(new File(Uri.parse(attachment.getAndroidStoreData()).getPath()).toPath());
            List<String> userIds = new PgpKeyStore(preferences).importPublicKeys(account.getUuid(), keyFile);
            return new PublicKeyAttachmentEvent(attachment.getId(), userIds);
        });
    }
}
