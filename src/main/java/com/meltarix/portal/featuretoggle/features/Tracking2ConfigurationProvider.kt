/*
 * Resolves tracking settings by reading, for each setting, one value from the cocos config and one
 * from the debug drawer. In debug mode, a drawer value that differs from its default wins, and
 * otherwise the cocos value is used. Outside debug mode, each numeric getter returns 0 and the
 * enabled check returns false. The last send time is read and written straight through the config
 * block.
 */
package com.meltarix.portal.featuretoggle.features

import com.meltarix.portal.manager.Tracking2ConfigBlock

// A debug drawer value equal to its default means "no override", so the cocos value is used instead.
class Tracking2ConfigurationProvider(
    private val tracking2ConfigBlock: Tracking2ConfigBlock
) {

    suspend fun isTracking2Enabled(isDebug: Boolean = false): Boolean {
        val cocosConfigValue = tracking2ConfigBlock.isEnabledByCocos()
        val debugDrawerValue = tracking2ConfigBlock.isEnabledByDebugDrawer()

        return when (isDebug) {
            false -> false
            // A true drawer switch forces tracking on, while a false one falls back to cocos, so
            // the drawer cannot turn off a cocos-enabled flag.
            true -> if (debugDrawerValue) debugDrawerValue else cocosConfigValue
        }
    }

    suspend fun getMaxEventCountToStore(isDebug: Boolean = false): Int {
        val cocosConfigValue = tracking2ConfigBlock.getMaxEventsCountToStoreByCocos()
        val debugDrawerValue = tracking2ConfigBlock.getMaxEventsCountToStoreByDebugDrawer()

        return when (isDebug) {
            true -> if (debugDrawerValue != 1000) debugDrawerValue else cocosConfigValue
            false -> 0
        }
    }

    suspend fun getBatchSize(isDebug: Boolean = false): Int {
        val cocosConfigValue = tracking2ConfigBlock.getBatchSizeByCocos()
        val debugDrawerValue = tracking2ConfigBlock.getBatchSizeByDebugDrawer()

        return when (isDebug) {
            // For example, a drawer value of 100 with cocos 50 gives 50, while a drawer value of
            // 20 gives 20 whatever cocos holds.
            true -> if (debugDrawerValue != 100) debugDrawerValue else cocosConfigValue
            false -> 0
        }
    }

    suspend fun getExpireThresholdInMinutes(isDebug: Boolean = false): Int {
        val cocosConfigValue = tracking2ConfigBlock.getExpireThresholdInMinutesByCocos()
        val debugDrawerValue = tracking2ConfigBlock.getExpireThresholdInMinutesByDebugDrawer()

        return when (isDebug) {
            // A drawer value equal to 10080 is treated as no override, so it can never replace a
            // different cocos value.
            true -> if (debugDrawerValue != 10080) debugDrawerValue else cocosConfigValue
            false -> 0
        }
    }

    suspend fun getSendIntervalInSeconds(isDebug: Boolean = false): Int {
        val cocosConfigValue = tracking2ConfigBlock.getSendIntervalInSecondsByCocos()
        val debugDrawerValue = tracking2ConfigBlock.getSendIntervalInSecondsByDebugDrawer()

        return when (isDebug) {
            true -> if (debugDrawerValue != 300) debugDrawerValue else cocosConfigValue
            false -> 0
        }
    }

    suspend fun getLastSendTrackingTime(): Long = tracking2ConfigBlock.getLastSendTrackingTime()

    suspend fun setLastSendTrackingTime(time: Long): Unit = tracking2ConfigBlock.setLastSendTrackingTime(time)
}
