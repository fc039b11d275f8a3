/*
 * Holds one shared OpenIdFetcher, which must be assigned before it is read.
 */
package app.oaid

object OpenIdFetcherHolder {
    lateinit var fetcher: OpenIdFetcher
}
