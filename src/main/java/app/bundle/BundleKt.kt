package app.bundle

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Size
import android.util.SizeF

import java.io.Serializable

/**
 * Builds a Bundle by choosing the typed put from each value's runtime type. A repeated key
 * overwrites the earlier pair, and an unsupported type throws IllegalArgumentException.
 */
fun bundleOf(vararg pairs: kotlin.Pair<String, Any?>): Bundle {
    // Capacity hint only, sized to the number of pairs.
    val bundle = Bundle(pairs.size)

    for (pair in pairs) {
        val key = pair.first

        val value = pair.second
        // The first matching branch wins. A Bundle goes to putBundle before the Parcelable check,
        // and a String goes to putCharSequence before the Serializable check.
        when (value) {
            // A null value is stored as a null String entry, whatever type the caller meant.
            null -> bundle.putString(key, null as String?)
            is Boolean -> bundle.putBoolean(key, value as Boolean)
            is Byte -> bundle.putByte(key, value as Byte)
            is Char -> bundle.putChar(key, value as Char)
            is Double -> bundle.putDouble(key, value as Double)
            is Float -> bundle.putFloat(key, value as Float)
            is Int -> bundle.putInt(key, value as Int)
            is Long -> bundle.putLong(key, value as Long)
            is Short -> bundle.putShort(key, value as Short)
            is Bundle -> bundle.putBundle(key, value as Bundle)
            is CharSequence -> bundle.putCharSequence(key, value as CharSequence)
            is Parcelable -> bundle.putParcelable(key, value as Parcelable)
            is BooleanArray -> bundle.putBooleanArray(key, value as BooleanArray)
            is ByteArray -> bundle.putByteArray(key, value as ByteArray)
            is CharArray -> bundle.putCharArray(key, value as CharArray)
            is DoubleArray -> bundle.putDoubleArray(key, value as DoubleArray)
            is FloatArray -> bundle.putFloatArray(key, value as FloatArray)
            is IntArray -> bundle.putIntArray(key, value as IntArray)
            is LongArray -> bundle.putLongArray(key, value as LongArray)
            is ShortArray -> bundle.putShortArray(key, value as ShortArray)
            is Array<*> -> {
                // This is the array's declared element class, not its contents. An Array<Any>
                // holding only Parcelables still reaches the Serializable test and is rejected.
                val componentType = value.javaClass.componentType
                if (Parcelable::class.java.isAssignableFrom(componentType!!)) {
                    bundle.putParcelableArray(key, value as Array<Parcelable>)
                } else if (String::class.java.isAssignableFrom(componentType)) {
                    bundle.putStringArray(key, value as Array<String>)
                } else if (CharSequence::class.java.isAssignableFrom(componentType)) {
                    bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                } else {
                    if (!Serializable::class.java.isAssignableFrom(componentType)) {
                        val canonicalName = componentType.canonicalName
                        throw IllegalArgumentException("Illegal value array type $canonicalName for key \"$key\"")
                    }

                    // The whole array is stored as one Serializable value.
                    bundle.putSerializable(key, value as Serializable)
                }
            }
            is Serializable -> bundle.putSerializable(key, value)
            is IBinder -> {
                BinderBundle.putBinder(bundle, key, value)
            }
            is Size -> SizeBundle.putSize(bundle, key, value as Size)
            is SizeF -> SizeBundle.putSizeF(bundle, key, value as SizeF)
            else -> throw IllegalArgumentException("Illegal value type ${value!!.javaClass.canonicalName} for key \"$key\"")
        }
    }

    return bundle
}
