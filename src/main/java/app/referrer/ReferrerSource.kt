package app.referrer

/**
 * Enumeration of supported referrer source types.
 */
enum class ReferrerSource{
    /**
     * Google Play and Huawei report the constant's name as the source, so renaming one changes
     * that value.
     */
    GOOGLE_PLAY,
    HUAWEI,
    CAFEBAZAAR;

}
