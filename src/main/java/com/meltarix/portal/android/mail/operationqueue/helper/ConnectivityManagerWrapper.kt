package com.meltarix.portal.android.mail.operationqueue.helper

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is online, as Android's ConnectivityManager sees it. */
class ConnectivityManagerWrapper(context: Context) {

    private val connectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

    @Suppress("DEPRECATION")
    fun isConnectedToInternet(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true
}
