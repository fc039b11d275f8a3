/*
 * Holds two lateinit components; reading either one before it is assigned throws.
 */
package app.component

import app.core.AppComponent as InternalComponent

internal object ComponentHolder {

    lateinit var metrixInternalComponent: InternalComponent

    lateinit var referrerComponent: AppComponent
}
