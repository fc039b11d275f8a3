/*
 * Lists the four states an attribution can report, including an unknown one.
 */
package app.attribution

enum class AttributionStatus {
    ATTRIBUTED,
    NOT_ATTRIBUTED_YET,
    ATTRIBUTION_NOT_NEEDED,
    UNKNOWN,
}
