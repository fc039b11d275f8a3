/*
 * Kinds of text a field expects, with phone-or-email as one combined kind.
 */
package app.common

enum class InputType {
    EMAIL, NAME, NUMERIC, NATIONAL_CODE, OTHER, PHONE, PHONE_EMAIL, PASSWORD
}
