/*
 * Reads and records a mail's attachments through the database's attachment DAO, and moves
 * attachment content between the mail service, local files and the cloud upload service. The
 * public key test decides by content type or file name, and the key import reads the local file
 * stored with setAttachmentDownloaded. Saving to the cloud takes two steps in order:
 * getSaveToCloudObservable creates a tus upload, and the URI it emits is passed to uploadToCloud.
 * Each Rx source does its work only when subscribed.
 */
package com.meltarix.portal.database.repositories;

import android.net.Uri;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.account.Preferences;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.database.room.dao.AttachmentDao;
import com.meltarix.portal.app.AppComponent;
import com.meltarix.portal.commands.mail.rest.MailServiceClient;
import com.meltarix.portal.event.PublicKeyAttachmentEvent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.pgp.PgpKeyStore;
import com.meltarix.portal.ui.attachment.Attachment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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

    /**
     * An OpenPGP public key file: sent as application/pgp-keys, or an .asc file without the type of a PGP
     * signature or message.
     */
    public boolean isAttachmentPublicKeyFile(String contentType, String fileName) {
        // A null content type or file name becomes an empty string, so it matches neither test;
        // for example, type null with name "Key.ASC" lowers to "key.asc" and counts as a key file.
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (type.startsWith("application/pgp-keys")) {
            return true;
        }
        // For example, "application/pgp-signature" with "sig.asc" gives false, while "text/plain"
        // with "key.asc" gives true.
        return !type.startsWith("application/pgp-") && name.endsWith(".asc");
    }

    /** Imports the keys of a downloaded key attachment into its account's public key ring. */
    public Observable<PublicKeyAttachmentEvent> triggerPgpKeyImport(Attachment attachment) {
        return Observable.fromCallable(() -> {
            Preferences preferences = ((AppComponent) ComponentProvider.getApplicationComponent()).getPreferences();
            Account account = preferences.getAccount(attachment.getAccountId());
            // The exception thrown here reaches the subscriber as onError, not as a null event.
            if (account == null || attachment.getAndroidStoreData() == null) {
                throw new IOException("Key attachment " + attachment.getId() + " has no account or file");
            }
            // androidStoreData holds a URI string; only its path part is used, and the whole file
            // is read into memory.
            byte[] keyFile = Files.readAllBytes(new File(Uri.parse(attachment.getAndroidStoreData()).getPath()).toPath());
            List<String> userIds = new PgpKeyStore(preferences).importPublicKeys(account.getUuid(), keyFile);
            return new PublicKeyAttachmentEvent(attachment.getId(), userIds);
        });
    }

    /** Records the attachment's downloaded local file. */
    public void setAttachmentDownloaded(long attachmentId, String androidStoreData) {
        attachmentDao.setDownloaded(attachmentId, androidStoreData);
    }

    /**
     * Asks the cloud upload service for a resumable (tus) upload of the attachment the mail service serves
     * at attachmentUri; emits the upload's URI.
     */
    public Single<String> getSaveToCloudObservable(long mailId, String attachmentUri, long accountId) {
        return Single.fromCallable(() -> {
            AppComponent app = (AppComponent) ComponentProvider.getApplicationComponent();
            Account account = app.getPreferences().getAccount(accountId);
            MailServiceClient client = app.getMailServiceClient();
            // create returns the Location header and throws IOException when the response fails or
            // lacks that header. Upload-Defer-Length leaves the size open, and the body is the
            // attachment's mail service URL, resolved against the account's root.
            return client.create(new Request.Builder().url(client.cloudUrl(account, "uploads"))
                .header("Tus-Resumable", "1.0.0").header("Upload-Defer-Length", "1")
                .post(RequestBody.create(client.url(account, attachmentUri).toString(), MediaType.get("text/plain")))
                .build());
        });
    }

    /** Uploads the attachment's content, as the mail service serves it, to its resumable (tus) upload. */
    public Completable uploadToCloud(long attachmentId, String resumableUploadUri) {
        return Completable.fromAction(() -> {
            AppComponent app = (AppComponent) ComponentProvider.getApplicationComponent();
            Attachment attachment = attachmentDao.getAttachment(attachmentId);
            MailServiceClient client = app.getMailServiceClient();
            // The whole content is held in memory; it is null when the mail service answers 404.
            byte[] content = client.get(app.getPreferences().getAccount(attachment.getAccountId()), attachment.getAttachmentUri());
            // The content goes up in one PATCH from offset 0, with Upload-Length set to its size.
            // A null from call means a 404, which fails the upload just as missing content does;
            // other HTTP errors throw inside call.
            if (content == null || client.call(new Request.Builder().url(resumableUploadUri).header("Tus-Resumable", "1.0.0")
                .header("Upload-Offset", "0").header("Upload-Length", String.valueOf(content.length))
                .patch(RequestBody.create(content, MediaType.get("application/offset+octet-stream"))).build()) == null) {
                throw new IOException("Attachment " + attachmentId + " was not uploaded to " + resumableUploadUri);
            }
        });
    }
}
