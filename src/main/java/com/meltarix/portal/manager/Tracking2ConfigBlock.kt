/*
 * Reads Tracking2 settings by key from two stores. The downloaded Cocos values use the
 * "tracking2." prefix, while the app preferences hold the debug drawer's "debug_tracking2_"
 * overrides and the last send time. Each setting has a ByCocos and a ByDebugDrawer getter with the
 * same default, so callers can't tell an unset key from one stored at that value.
 */
package com.meltarix.portal.manager

import com.meltarix.portal.account.Preferences

/**
 * Tracking2 settings: the Cocos configuration's values, the debug drawer's values (app preferences,
 * defaults 1000, 100, 10080 and 300 meaning "no override", tracking off) and the last send time.
 */
class Tracking2ConfigBlock(private val cocos: CocosConfigValues, private val preferences: Preferences) {

    /**
     * Read on every access, so it always uses the preferences object current at that moment.
     */
    private val drawer get() = preferences.preferences

    fun isEnabledByCocos(): Boolean = cocos.values.getBoolean("tracking2.enabled", false)
    fun isEnabledByDebugDrawer(): Boolean = drawer.getBoolean("debug_tracking2_enabled", false)

    fun getMaxEventsCountToStoreByCocos(): Int = cocos.values.getInt("tracking2.maxEventsCountToStore", 1000)
    fun getMaxEventsCountToStoreByDebugDrawer(): Int = drawer.getInt("debug_tracking2_max_events_count_to_store", 1000)

    fun getBatchSizeByCocos(): Int = cocos.values.getInt("tracking2.batchSize", 100)
    fun getBatchSizeByDebugDrawer(): Int = drawer.getInt("debug_tracking2_batch_size", 100)

    fun getExpireThresholdInMinutesByCocos(): Int = cocos.values.getInt("tracking2.expireThresholdInMinutes", 10080)
    fun getExpireThresholdInMinutesByDebugDrawer(): Int = drawer.getInt("debug_tracking2_expire_threshold_in_minutes", 10080)

    fun getSendIntervalInSecondsByCocos(): Int = cocos.values.getInt("tracking2.sendIntervalInSeconds", 300)
    fun getSendIntervalInSecondsByDebugDrawer(): Int = drawer.getInt("debug_tracking2_send_interval_in_seconds", 300)

    /**
     * Zero until a send time has been saved.
     */
    fun getLastSendTrackingTime(): Long = drawer.getLong("tracking2_last_send_time", 0)
    fun setLastSendTrackingTime(time: Long) {
        // commit() writes to disk before returning, so the next read sees the new time.
        drawer.edit().putLong("tracking2_last_send_time", time).commit()
    }
}
