package com.meltarix.portal.stubs

import android.app.Activity
import android.os.Bundle
import android.widget.TextView

/**
 * Stand-in for the screens the app starts but does not hold (sign-in by password grant and the
 * compose screen, which are not rebuilt): takes their actions and shows the action it got and
 * the mail id or address its intent names.
 */
class StandInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        val names = extras?.keySet().orEmpty().map { "$it: ${extras?.get(it)}" }
        setContentView(TextView(this).apply { text = (listOf(intent.action) + names).joinToString("\n") })
    }
}
