/*
 * Lists the currencies Moshi maps from same-named JSON code strings.
 */
package app.parcel

import com.squareup.moshi.Json

enum class Currency {
    @Json(name = "IRR")
    IRR,

    @Json(name = "USD")
    USD,

    @Json(name = "EUR")
    EUR;
}
