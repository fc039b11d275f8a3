package app.utils

import android.content.Context

/** The app's own package information, for the attribution SDK. */
class ApplicationInfoHelper(context: Context)
