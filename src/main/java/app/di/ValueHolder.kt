/*
 * Process-wide mutable slot for one optional string, null until it is assigned.
 */
package app.di

object ValueHolder {
    var value : String? = null
}
