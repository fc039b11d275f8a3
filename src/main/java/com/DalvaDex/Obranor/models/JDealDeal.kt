/*
 * Holds one deal as read from JSON by Gson and passed between Android components as a Parcelable.
 * The SerializedName annotations let several JSON key spellings fill the same property. The Toman
 * properties and toBasketDeal derive their values from the stored prices. writeToParcel and
 * createFromParcel form one flat binary layout, so both must list the fields in the same order.
 * Each nullable scalar, list or nested object is preceded by a 0/1 presence flag.
 */
package com.DalvaDex.Obranor.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Most numeric fields default to -1 and most strings to an empty string. dealName, dealLink,
 * conditions, features and menuLink have no defaults, so every call to the primary constructor
 * must pass them.
 */
data class JDealDeal(
    var id: Int = -1,
    var discountedPrice: Int? = -1,
    var originalPrice: Int? = -1,
    var discountPercentage: Int? = -1,
    var startDate: Date? = null,
    var endDate: Date? = null,
    var couponEndDate: Date? = null,
    var couponStartDate: Date? = null,
    @SerializedName(value = "totalPurchased", alternate = ["totalPurchase"])
    var totalPurchased: Int = -1,
    var isImmediate: Boolean = false,
    var isSpecial: Boolean = false,
    var slug: String? = "",
    var isPostal: Boolean = false,
    var hasWarranty: Boolean? = null,
    var warrantyTime: Date? = null,
    var couponWebsite: String? = null,
    var discountAmount: Int = -1,
    @SerializedName(
        value = "dealShortName",
        alternate = ["shortName", "short_name"]
    ) var dealShortName: String = "",
    var metaDescription: String? = "",
    var maxLimit: Int? = null,
    var dealStatusId: Int = -1,
    var couponStartTime: String? = "",
    var companyId: Int = -1,
    var dealUserCount: Int = -1,
    var isShowSumDealUser: Boolean = false,
    var isParent: Boolean = false,
    var parentId: Int = -1,
    var name: String? = "",
    var shortSlug: String? = "",
    @SerializedName(value = "image", alternate = ["picture", "Picture"]) var image: String? = "",
    var zentaRelGroups: ArrayList<ArrayList<JZentaRelGroupsItem>>? = ArrayList(),
    var zentaRelGroupsAlias: ArrayList<String>? = ArrayList(),
    var dealName: String?,
    var dealLink: String?,
    var conditions: String?,
    var features: String?,
    var featureLinks: List<JFeatureLink>? = emptyList(),
    var minQuantityLimit: Int = -1,
    var maxQuantityLimit: Int? = null,
    var postCost: Int = -1,
    var hasProperty: Boolean = false,
    var serverDate: Date? = null,
    var pictures: List<String>? = emptyList(),
    var menuLink: String?,
    var children: List<JDealChild>? = emptyList(),
    private var price: Int = -1,
    var categoryId: Int? = -1,
    var categorySlug: String? = "",
    var hardPrintNeeded: Boolean = false,

    var forOneUser: Boolean = false,
    var tax: Int = -1,
    var reserveNeeded: Boolean = false,
    var formerPurchased: Int = 0,
    var boughtByUserCount: Int = 0,
    var isOnlyObranor: Boolean = false,
    var isInWishList: Boolean = false,
    var isCorporation: Boolean = false,
    var obranorDescription: JDealDealDescription? = null,
    var zone: JZone? = null
) : Parcelable {

    // Fills id and discountedPrice by position and passes null for the five properties that have
    // no defaults. Every other property keeps its declared default, so JDealDeal(5) gives a deal
    // with id 5 and discountedPrice -1.
    constructor(id: Int = -1) : this(
        id,
        -1,
        dealName = null,
        dealLink = null,
        conditions = null,
        features = null,
        menuLink = null
    )

    // Toman values are the stored prices divided by ten.
    var discountedPriceToman: Int = 0
        get() = discountedPrice?.div(10) ?: 0
        set(value) {
            // The getter never reads this backing field, so a value set here is stored but never
            // returned. Reads always recompute from discountedPrice: 125009 gives 12500 because
            // integer division truncates, and null gives 0.
            field = value
        }
    // Derived from originalPrice in the same way, and null also reads as 0.
    var originalPriceToman: Int = 0
        get() = originalPrice?.div(10) ?: 0
        set(value) {
            field = value
        }
    // price is private and non-null, so no null fallback is needed. Its default of -1 reads as 0
    // because Kotlin integer division truncates toward zero.
    var priceToman: Int = 0
        get() = price.div(10)
        set(value) {
            field = value
        }


    // Arguments go to JBasketDeal by position, so their order must match its constructor. A null
    // maxQuantityLimit becomes -1 and a missing endDate becomes the current time. The price is
    // rebuilt from the Toman value, so 125009 becomes 125000 and a null discountedPrice becomes 0.
    fun toBasketDeal(): JBasketDeal {
        return JBasketDeal(
            id,
            dealShortName,
            maxQuantityLimit ?: -1,
            "",
            minQuantityLimit,
            false,
            discountedPriceToman * 10,
            endDate ?: Date(),
            image,
            false
        )
    }

    // Every write here has a matching read at the same position in createFromParcel. Adding,
    // removing or reordering a field in only one of the two shifts every later read and corrupts
    // the rest of the object.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The flag 0 means null and nothing else is written. The flag 1 is followed by the value,
        // which lets a null survive the round trip distinctly from -1.
        if (discountedPrice == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(discountedPrice!!)
        }
        if (originalPrice == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(originalPrice!!)
        }
        if (discountPercentage == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(discountPercentage!!)
        }
        // Date is Serializable, and writeSerializable accepts null, so these fields need no
        // separate presence flag.
        parcel.writeSerializable(startDate)
        parcel.writeSerializable(endDate)
        parcel.writeSerializable(couponEndDate)
        parcel.writeSerializable(couponStartDate)
        parcel.writeInt(totalPurchased)
        parcel.writeInt(if (isImmediate) 1 else 0)
        parcel.writeInt(if (isSpecial) 1 else 0)
        parcel.writeString(slug)
        parcel.writeInt(if (isPostal) 1 else 0)
        // The tri-state Boolean uses two ints. The first is the presence flag and the second is 1
        // for true or 0 for false.
        if (hasWarranty == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(
                if (hasWarranty!!) {
                    1
                } else {
                    0
                }
            )
        }
        parcel.writeSerializable(warrantyTime)
        parcel.writeString(couponWebsite)
        parcel.writeInt(discountAmount)
        parcel.writeString(dealShortName)
        parcel.writeString(metaDescription)
        if (maxLimit == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(maxLimit!!)
        }
        parcel.writeInt(dealStatusId)
        parcel.writeString(couponStartTime)
        parcel.writeInt(companyId)
        parcel.writeInt(dealUserCount)
        parcel.writeInt(if (isShowSumDealUser) 1 else 0)
        parcel.writeInt(if (isParent) 1 else 0)
        parcel.writeInt(parentId)
        parcel.writeString(name)
        parcel.writeString(shortSlug)
        parcel.writeString(image)
        // The layout is the presence flag, then the outer count, then for each inner list its own
        // count followed by its items. Inner lists are non-null by type, so they carry no flag.
        if (zentaRelGroups == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(zentaRelGroups!!.size)
            zentaRelGroups!!.forEach { t ->
                parcel.writeInt(t.size)
                t.forEach { p ->
                    p.writeToParcel(parcel, flags)
                }
            }
        }
        // writeStringList records a null list itself, and createStringArrayList on the reading
        // side turns that back into null.
        parcel.writeStringList(zentaRelGroupsAlias)
        parcel.writeString(dealName)
        parcel.writeString(dealLink)
        parcel.writeString(conditions)
        parcel.writeString(features)
        // This uses the same flag, count and items layout as zentaRelGroups. The reader rebuilds
        // the list as an ArrayList whatever List type it was before.
        if (featureLinks == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(featureLinks!!.size)
            featureLinks!!.forEach { it.writeToParcel(parcel, flags) }
        }
        parcel.writeInt(minQuantityLimit)
        if (maxQuantityLimit == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(maxQuantityLimit!!)
        }
        parcel.writeInt(postCost)
        parcel.writeInt(if (hasProperty) 1 else 0)
        parcel.writeSerializable(serverDate)
        parcel.writeStringList(pictures)
        parcel.writeString(menuLink)
        if (children == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(children!!.size)
            children!!.forEach { it.writeToParcel(parcel, flags) }
        }
        // The private price is written as well, so the value behind priceToman survives the round
        // trip.
        parcel.writeInt(price)
        if (categoryId == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            parcel.writeInt(categoryId!!)
        }
        parcel.writeString(categorySlug)
        parcel.writeInt(if (hardPrintNeeded) 1 else 0)

        // The remaining Booleans are written as 1 or 0 and read back as != 0, so any nonzero int
        // would also read as true.
        parcel.writeInt(if (forOneUser) 1 else 0)
        parcel.writeInt(tax)
        parcel.writeInt(if (reserveNeeded) 1 else 0)
        parcel.writeInt(formerPurchased)
        parcel.writeInt(boughtByUserCount)
        parcel.writeInt(if (isOnlyObranor) 1 else 0)
        parcel.writeInt(if (isInWishList) 1 else 0)
        parcel.writeInt(if (isCorporation) 1 else 0)
        // Nested objects write their own fields inline after the flag. Their CREATORs must consume
        // exactly what their writeToParcel produced.
        if (obranorDescription == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            obranorDescription!!.writeToParcel(parcel, flags)
        }
        if (zone == null) parcel.writeInt(0) else {
            parcel.writeInt(1)
            zone!!.writeToParcel(parcel, flags)
        }
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // Android looks up a static field named CREATOR on a Parcelable class. Naming the companion
    // CREATOR provides that field.
    companion object CREATOR : Parcelable.Creator<JDealDeal> {
        override fun createFromParcel(parcel: Parcel): JDealDeal {
            // Kotlin evaluates the arguments left to right, so the reads happen in
            // primary-constructor order. That order must equal the write order. The Toman
            // properties are not parcelled because their getters recompute them from the restored
            // prices.
            return JDealDeal(
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readSerializable() as Date?,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readSerializable() as Date?,
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                    ArrayList<ArrayList<JZentaRelGroupsItem>>(
                        count
                    ).apply {
                        (0 until count).forEach { _ ->
                            add(
                                parcel.readInt().let { itemCount ->
                                    ArrayList<JZentaRelGroupsItem>(
                                        itemCount
                                    ).apply {
                                        (0 until itemCount).forEach { _ ->
                                            add(
                                                JZentaRelGroupsItem.CREATOR.createFromParcel(
                                                    parcel
                                                )
                                            )
                                        }
                                    }
                                })
                        }
                    }
                },
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                    ArrayList<JFeatureLink>(
                        count
                    ).apply {
                        (0 until count).forEach { _ ->
                            add(JFeatureLink.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readSerializable() as Date?,
                parcel.createStringArrayList(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt().let { count ->
                    ArrayList<JDealChild>(
                        count
                    ).apply {
                        (0 until count).forEach { _ ->
                            add(JDealChild.CREATOR.createFromParcel(parcel))
                        }
                    }
                },
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0,

                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else JDealDealDescription.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else JZone.CREATOR.createFromParcel(parcel)
            )
        }

        /**
         * Returns an array of nulls of the requested size, which Parcel fills when reading typed
         * arrays of deals.
         */
        override fun newArray(size: Int): Array<JDealDeal?> {
            return arrayOfNulls(size)
        }
    }
}
