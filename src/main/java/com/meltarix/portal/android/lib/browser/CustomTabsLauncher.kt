package com.meltarix.portal.android.lib.browser

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.widget.Toast

/**
 * Opens a web page in a Custom Tab (a VIEW intent with the Custom Tabs session and toolbar colour
 * extras), tinted with the theme's [toolbarColorAttr]; shows [noBrowserErrorMessage] when nothing
 * can open it.
 */
class CustomTabsLauncher(private val toolbarColorAttr: Int, private val noBrowserErrorMessage: Int) {

    fun launch(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).putExtras(Bundle().apply { putBinder(EXTRA_SESSION, null) })
        val color = TypedValue()
        if (context.theme.resolveAttribute(toolbarColorAttr, color, true)) {
            intent.putExtra(EXTRA_TOOLBAR_COLOR, color.data)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, noBrowserErrorMessage, Toast.LENGTH_LONG).show()
        }
    }

    private companion object {
        const val EXTRA_SESSION = "android.support.customtabs.extra.SESSION"
        const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
    }
}
