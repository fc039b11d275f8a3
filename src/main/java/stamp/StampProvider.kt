package stamp

/** Gives the data of one stamp: attributes that go with every parcel of events, under the stamp type's key. */
internal abstract class StampProvider {
    abstract val stampType: StampType

    abstract fun provideData(): Map<String, Any?>
}

internal enum class StampType(val key: String) {
    SYSTEM_ATTRIBUTES_STAMP("systemAttributes"),
    USER_GLOBAL_ATTRIBUTES_STAMP("userAttributes"),
    USER_INFO_STAMP("userInfo"),
}
