package com.meltarix.portal.commands.mail.rest

import com.meltarix.portal.account.Account
import java.io.IOException
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Calls the mail service and the cloud upload service, both under the app's services base URL. */
class MailServiceClient(private val baseUrl: () -> String) {

    private val http = OkHttpClient()

    /** [uri] of the account on the mail service; a relative one is resolved against the account's root. */
    fun url(account: Account, uri: String): HttpUrl = "${baseUrl()}mailservice/${account.uuid}/".toHttpUrl().resolve(uri)!!

    /** [path] of the account on the cloud upload service. */
    fun cloudUrl(account: Account, path: String): HttpUrl = "${baseUrl()}cloud/${account.uuid}/$path".toHttpUrl()

    /** The response body; null when the service has no such resource (404). */
    @Throws(IOException::class)
    fun call(request: Request): ByteArray? = http.newCall(request).execute().use { response ->
        when {
            response.code == 404 -> null
            !response.isSuccessful -> throw IOException("${request.method} ${request.url}: HTTP ${response.code}")
            else -> response.body!!.bytes()
        }
    }

    /** GETs [uri] of the account on the mail service; the response body, or null for a 404. */
    @Throws(IOException::class)
    fun get(account: Account, uri: String): ByteArray? = call(Request.Builder().url(url(account, uri)).build())

    /** POSTs [text] as a form or plain text body; the response body, or null for a 404. */
    @Throws(IOException::class)
    fun post(url: HttpUrl, text: String, contentType: String = "text/plain"): ByteArray? =
        call(Request.Builder().url(url).post(text.toRequestBody(contentType.toMediaType())).build())

    /** The response's Location header, e.g. of a created upload. */
    @Throws(IOException::class)
    fun create(request: Request): String = http.newCall(request).execute().use { response ->
        response.header("Location")?.takeIf { response.isSuccessful }
            ?: throw IOException("${request.method} ${request.url}: HTTP ${response.code}")
    }
}
