package app.attribution

/** The app's signature for the attribution service (manifest entry metrix_signature), sent with its requests. */
class Authentication {
    private var signature: String? = null

    fun setSignature(signature: String) {
        this.signature = signature
    }

    fun getSignature() = signature
}
