package com.meltarix.portal.ui.maildetails

import android.content.Context
import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient
import de.web.mobile.android.mail.R
import java.io.File

/** Prints a mail through Android's PrintManager: its header lines on top, then its body. */
class MailPrinter {

    // Kept until the page is ready, so the view is not collected before it is printed.
    private var webView: WebView? = null

    /** [context] must be an Activity, as PrintManager needs one. */
    fun startPrintJob(bodyUri: String, subject: String, from: String, to: String, timeStamp: String, context: Context) {
        val header = listOf(subject, from, to, timeStamp).joinToString("<br>") { TextUtils.htmlEncode(it) }
        val body = File(Uri.parse(bodyUri).path!!).readText()
        val view = WebView(context)
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val jobName = subject.ifEmpty { context.getString(R.string.app_name) } // a print job needs a name
                context.getSystemService(PrintManager::class.java)!!
                    .print(jobName, view.createPrintDocumentAdapter(jobName), PrintAttributes.Builder().build())
                webView = null
            }
        }
        view.loadDataWithBaseURL(bodyUri, "<p>$header</p><hr>$body", "text/html", "UTF-8", null)
        webView = view
    }
}
