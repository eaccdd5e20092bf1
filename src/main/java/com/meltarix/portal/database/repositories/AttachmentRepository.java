package com.meltarix.portal.database.repositories;

import com.meltarix.portal.account.Account;
import com.meltarix.portal.android.database.room.MailDatabase;
import com.meltarix.portal.android.database.room.dao.AttachmentDao;
import com.meltarix.portal.app.AppComponent;
import com.meltarix.portal.commands.mail.rest.MailServiceClient;
import com.meltarix.portal.event.PublicKeyAttachmentEvent;
import com.meltarix.portal.injection.ComponentProvider;
import com.meltarix.portal.ui.attachment.Attachment;

import java.util.List;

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

    /** Whether the attachment is a PGP public key file; the PGP area decides. */
    public boolean isAttachmentPublicKeyFile(String contentType, String fileName) {
        return false;
    }

    /** Imports a public key attachment into its account's key ring; the PGP area does it. */
    public Observable<PublicKeyAttachmentEvent> triggerPgpKeyImport(Attachment attachment) {
        return Observable.empty();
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
            return client.create(new Request.Builder().url(client.cloudUrl(account, "uploads"))
                .header("Tus-Resumable", "1.0.0").header("Upload-Defer-Length", "1")
                .post(RequestBody.create(client.url(account, attachmentUri).toString(), MediaType.get("text/plain")))
                .build());
        });
    }
}
