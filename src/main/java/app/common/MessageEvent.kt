/*
 * Bus event pairing a type with an untyped payload that subscribers cast according to that type.
 */
package app.common

data class MessageEvent(val type: EventType, val input: Any?)
