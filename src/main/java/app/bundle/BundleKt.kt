/*
 * Builds a Bundle from key/value pairs. For each pair it uses the typed put method that matches
 * the value's runtime type, testing the when branches in order. IBinder values go through
 * BinderBundle, and Size and SizeF values go through SizeBundle. A value that matches no branch
 * throws IllegalArgumentException naming its type and key.
 */
package app.bundle

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF

import java.io.Serializable

fun bundleOf(vararg pairs: kotlin.Pair<String, Any?>): Bundle {
    // The pair count is only a capacity hint. A repeated key keeps the value from its last pair,
    // because each put overwrites the one before.
    val bundle = Bundle(pairs.size)

    for (pair in pairs) {
        val key = pair.first

        val value = pair.second
        // Branch order matters here. Bundle must be tested before Parcelable, since Bundle
        // implements Parcelable. The general Serializable branch comes after the boxed primitives
        // and arrays, which would also match it.
        when (value) {
            // A null value is stored as a null String, so the key exists but reads back as null.
            null -> bundle.putString(key, null)
            is Boolean -> bundle.putBoolean(key, value)
            is Byte -> bundle.putByte(key, value)
            is Char -> bundle.putChar(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Int -> bundle.putInt(key, value)
            is Long -> bundle.putLong(key, value)
            is Short -> bundle.putShort(key, value)
            is Bundle -> bundle.putBundle(key, value)
            is CharSequence -> bundle.putCharSequence(key, value)
            is Parcelable -> bundle.putParcelable(key, value)
            is BooleanArray -> bundle.putBooleanArray(key, value)
            is ByteArray -> bundle.putByteArray(key, value)
            is CharArray -> bundle.putCharArray(key, value)
            is DoubleArray -> bundle.putDoubleArray(key, value)
            is FloatArray -> bundle.putFloatArray(key, value)
            is IntArray -> bundle.putIntArray(key, value)
            is LongArray -> bundle.putLongArray(key, value)
            is ShortArray -> bundle.putShortArray(key, value)
            is Array<*> -> {
                // Object arrays are dispatched on their declared element type, not on their
                // contents. For example, an empty Array<String> still goes to putStringArray.
                val componentType = value.javaClass.componentType
                if (Parcelable::class.java.isAssignableFrom(componentType!!)) {
                    bundle.putParcelableArray(key, value as Array<Parcelable>)
                } else if (String::class.java.isAssignableFrom(componentType)) {
                    bundle.putStringArray(key, value as Array<String>)
                } else if (CharSequence::class.java.isAssignableFrom(componentType)) {
                    bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                } else {
                    // Any other array is accepted only if its element type is Serializable. The
                    // whole array is then stored as one Serializable value.
                    if (!Serializable::class.java.isAssignableFrom(componentType)) {
                        val canonicalName = componentType.canonicalName
                        throw IllegalArgumentException("Illegal value array type $canonicalName for key \"$key\"")
                    }

                    bundle.putSerializable(key, value as Serializable)
                }
            }
            is Serializable -> bundle.putSerializable(key, value)
            is IBinder -> {
                BinderBundle.putBinder(bundle, key, value)
            }
            is Size -> SizeBundle.putSize(bundle, key, value)
            is SizeF -> SizeBundle.putSizeF(bundle, key, value)
            else -> throw IllegalArgumentException("Illegal value type ${value!!.javaClass.canonicalName} for key \"$key\"")
        }
    }

    return bundle
}
