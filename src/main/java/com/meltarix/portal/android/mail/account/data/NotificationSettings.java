/*
 * Derives per-account names by joining a caller's prefix or tag with the account uuid. For uuid
 * u1, the prefix mail gives the channel id mail_u1, the tag new gives u1:new, and the group id is
 * account_u1.
 */
package com.meltarix.portal.android.mail.account.data;

/**
 * Names of one account's notification channels, channel group and notification tags.
 */
public final class NotificationSettings {

    private final String accountUuid;

    private NotificationSettings(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public static NotificationSettings init(String accountUuid) {
        return new NotificationSettings(accountUuid);
    }

    public String getChannelIdForScope(String prefix) {
        return prefix + "_" + accountUuid;
    }

    public String getTag(String tag) {
        return accountUuid + ":" + tag;
    }

    public String getGroupId() {
        return "account_" + accountUuid;
    }
}
