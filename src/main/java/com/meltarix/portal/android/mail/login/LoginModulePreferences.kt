package com.meltarix.portal.android.mail.login

/** The login module's settings, handed to its screens; the web login start reads none of them. */
class LoginModulePreferences
