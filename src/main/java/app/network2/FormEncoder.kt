package app.network2

import android.content.Context

/**
 * Carries what every API call needs: the context it runs in and the tag its request is queued
 * under (token is the same tag).
 */
class FormEncoder(val context: Context, val tag: String? = null) {
    val token: String?
        get() = tag
}
