/*
 * Holds one ServiceStore, created when this wrapper is constructed.
 */
package app.di

import android.content.Context
import app.services.ServiceStore

class ContextServices(context: Context) {
    val services = ServiceStore()
}
