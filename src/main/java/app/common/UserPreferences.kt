/*
 * Keeps user and session state in the app's SharedPreferences, reached through
 * AppStore.fromContext(context) on every call. It holds tokens, login and guest flags, profile
 * names and phone, the chosen city and city id, coordinates, a basket and a city kept as JSON, a
 * timestamp, a device UUID and a history of strings. Setters open an editor, write or remove keys
 * and call apply(), which updates the in-memory values at once and writes to disk in the
 * background. Getters read the same keys back with defaults, and the properties near the end
 * forward to these getters and setters.
 */
package app.common

import android.content.Context
import com.DalvaDex.Obranor.models.JBasket
import com.DalvaDex.Obranor.models.JCity
import com.DalvaDex.Obranor.models.JLocation
import com.DalvaDex.Obranor.models.JUserProfile
import com.google.gson.Gson
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class UserPreferences (val context: Context){
    val userTokenKey = "userToken"
    val firebaseTokenKey = "firebaseToken"
    val firstNameKey = "userFirstname"
    val lastNameKey = "userLastname"
    /**
     * Holds the same string as firstNameKey, so setFirstName overwrites the first name that
     * getUserProfile and the firstName property read back.
     */
    val firstNameAliasKey = "userFirstname"
    val phoneKey = "userPhone"
    val selectedCityIdKey = "selectedCityID"
    val selectedCityKey = "selectedCity"
    val cityPositionKey = "cityPosition"
    val uuidKey = "uuid"
    val isLoginKey = "isLogin"
    val basketKey = "basket"
    val dateKey = "date"
    val guestEmailKey = "guestEmail"
    val guestPhoneKey = "guestPhone"
    val guestHasPhoneKey = "guestHasPhone"
    val guestIsSignedKey = "guestIsSigned"
    val hasCompleteProfileKey = "hasCompleteProfile"
    val userLatKey = "userLat"
    val userLonKey = "userLon"
    val jalleRelKey = "jalleRel"


    fun setLoggedIn(loggedIn: Boolean) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            editor.putBoolean(isLoginKey, loggedIn)
            editor.apply()
        }
    }

    /**
     * Null removes both coordinates; getLocation then reads 0f for each, and hasLocation returns
     * false.
     */
    fun setLocation(location: JLocation?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (location != null) {
                editor.putFloat(userLatKey, location.latitude)
                editor.putFloat(userLonKey, location.longitude)
            } else {
                editor.remove(userLatKey)
                editor.remove(userLonKey)
            }
            editor.apply()
        }
    }



    fun setFirstName(name: String?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (name != null) {
                editor.putString(firstNameAliasKey, name)
            } else {
                editor.remove(firstNameAliasKey)
            }
            editor.apply()
        }
    }

    fun setUserToken(token: String?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (token != null) {
                editor.putString(userTokenKey, token)
            } else {
                editor.remove(userTokenKey)
            }
            editor.apply()
        }
    }

    /**
     * Returns null only when the key is absent. No exception from fromJson is caught here, unlike
     * in getSelectedCity.
     */
    fun getBasket(): JBasket? {
        AppStore.fromContext(context).run {
            return if (sharedPreferences.contains(basketKey)) {
                GsonHolder.gson.fromJson(
                    sharedPreferences.getString(basketKey, null),
                    JBasket::class.java
                )
            } else {
                null
            }
        }
    }

    /**
     * Splits the stored string on "**". Entries are written with a leading "**", so the first
     * element is an empty string: "**c**a" splits to ["", "c", "a"]. A missing key gives a list
     * holding one empty string.
     */
    fun getJalleRelHistory(): ArrayList<String> {
        AppStore.fromContext(context).run {
            return ArrayList(sharedPreferences.getString(jalleRelKey, "")!!.split("**"))
        }
    }

    fun getGuestEmailAndSigned(): Pair<String,Boolean> {
        AppStore.fromContext(context).run {
            return Pair(sharedPreferences.getString(guestEmailKey, "") ?: "",sharedPreferences.getBoolean(guestIsSignedKey, false))
        }
    }

    fun getIsProfileComplete(): Boolean {
        AppStore.fromContext(context).run {
            return sharedPreferences.getBoolean(hasCompleteProfileKey, false)
        }
    }

    /**
     * The pattern follows the layout of Date.toString(), which setDate stores, with English day
     * and month names. Text that fails to parse yields null, the same as a missing key.
     */
    fun getDate(): Date? {
        AppStore.fromContext(context).run {
            val date = sharedPreferences.getString(dateKey, null)
            if (date != null) {
                try {
                    val sdf = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH)
                    return sdf.parse(date)
                } catch (e: ParseException) {

                }
            }
            return null
        }
    }

    fun getGuestPhoneAndHasPhone(): Pair<String,Boolean> {
        AppStore.fromContext(context).run {
            return Pair(sharedPreferences.getString(guestPhoneKey, "") ?: "",sharedPreferences.getBoolean(guestHasPhoneKey, false))
        }
    }

    /**
     * An empty or missing value means no city, and JSON that Gson cannot read also gives null.
     */
    fun getSelectedCity(): JCity? {
        AppStore.fromContext(context).run {
            val json = sharedPreferences.getString(selectedCityKey,"")
            if(json=="") return null
            return try{
                Gson().fromJson(json,JCity::class.java)
            }catch (e: Exception){
                null
            }
        }
    }
    /**
     * A missing key reads as 0, so it gives null just like stored ids of 0 or below.
     */
    fun getSelectedCityId(): Int? {
        AppStore.fromContext(context).run {
            val cityId = sharedPreferences.getInt(selectedCityIdKey,0)
            return if(cityId > 0){
                cityId
            }else{
                null
            }
        }
    }


    /**
     * Missing names and phone come back as empty strings rather than null.
     */
    fun getUserProfile(): JUserProfile {
        AppStore.fromContext(context).run {
            return JUserProfile(
                null,
                sharedPreferences.getString(firstNameKey, "") ?: "",
                sharedPreferences.getString(lastNameKey, "") ?: "",
                sharedPreferences.getString(phoneKey, null) ?: ""
            )
        }
    }


    /**
     * Never returns null despite the type: missing coordinates read as 0f, so an unset location
     * comes back as (0, 0).
     */
    fun getLocation(): JLocation? {
        AppStore.fromContext(context).run {
            return JLocation(
                sharedPreferences.getFloat(userLatKey, 0f),
                sharedPreferences.getFloat(userLonKey, 0f)
            )
        }
    }

    /**
     * Cache for getUuid; once filled, it is returned without reading preferences.
     */
    private var uuid: String? = null
    @Synchronized
    fun getUuid(): String {
        if (uuid == null) {
            AppStore.fromContext(context).run {
                uuid = sharedPreferences.getString(uuidKey, null)
                if (uuid == null) {
                    uuid = UUID.randomUUID().toString()
                    val editor = AppStore.fromContext(context).sharedPreferences.edit()
                    editor.putString(uuidKey, uuid)
                    editor.apply()
                }
            }
        }
        return uuid!!
    }

    /**
     * Unlike most setters, null is not turned into a key removal: the value goes through toJson
     * and the result is stored.
     */
    fun setBasket(basket: JBasket?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            val json = GsonHolder.gson.toJson(basket)
            editor.putString(basketKey, json)
            editor.apply()
        }
    }

    fun setCityPosition(position: Int) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            editor.putInt(cityPositionKey, position)
            editor.apply()
        }
    }



    /**
     * Puts jalleRel at the front of the history and rewrites the whole string, dropping empty
     * entries, including the leading one from the split. With "**a**b" stored, adding "c" gives
     * ["c", "", "a", "b"] and stores "**c**a**b". Null clears the history. Entries are neither
     * capped nor de-duplicated.
     */
    fun addJalleRel(jalleRel: String?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (jalleRel != null) {
                val dealHistory = getJalleRelHistory()
                dealHistory.add(0, jalleRel)
                // history is stored as one string, each non-empty entry prefixed by "**"
                var result = ""
                for (i in 0 until dealHistory.size) {
                    if (dealHistory[i].isNotEmpty())
                        result += "**" + dealHistory[i]
                }
                editor.putString(jalleRelKey, result)
            } else {
                editor.remove(jalleRelKey)
            }
            editor.apply()
        }
    }

    fun setFirebaseToken(token: String?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (token != null) {
                editor.putString(firebaseTokenKey, token)
            } else {
                editor.remove(firebaseTokenKey)
            }
            editor.apply()
        }
    }

    fun setGuestEmailAndSigned(emailAndSigned: Pair<String,Boolean>?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (emailAndSigned != null) {
                editor.putString(guestEmailKey, emailAndSigned.first)
                editor.putBoolean(guestIsSignedKey, emailAndSigned.second)
            } else {
                editor.remove(guestEmailKey)
                editor.remove(guestIsSignedKey)
            }
            editor.apply()
        }
    }

    fun setProfileComplete(isComplete: Boolean) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            editor.putBoolean(hasCompleteProfileKey, isComplete)
            editor.apply()
        }
    }

    /**
     * Null stores the current time instead of clearing the key. The value is kept as
     * Date.toString() text for getDate to parse.
     */
    fun setDate(date: Date?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (date == null)
                editor.putString(dateKey, Date().toString())
            else
                editor.putString(dateKey, date.toString())
            editor.apply()
        }
    }

    fun setGuestPhoneAndHasPhone(phoneAndHasPhone: Pair<String,Boolean>?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if (phoneAndHasPhone != null) {
                editor.putString(guestPhoneKey, phoneAndHasPhone.first)
                editor.putBoolean(guestHasPhoneKey, phoneAndHasPhone.second)
            } else {
                editor.remove(guestPhoneKey)
                editor.remove(guestHasPhoneKey)
            }
            editor.apply()
        }
    }

    fun setSelectedCity(city: JCity?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if(city != null){
                editor.putString(selectedCityKey, Gson().toJson(city))
            }else{
                editor.remove(selectedCityKey)
            }
            editor.apply()
        }
    }
    fun setSelectedCityId(cityId: Int?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if(cityId !=null){
                editor.putInt(selectedCityIdKey, cityId)
            }else{
                editor.remove(selectedCityIdKey)
            }
            editor.apply()
        }
    }

    fun setUserProfile(profile: JUserProfile?) {
        AppStore.fromContext(context).run {
            val editor = sharedPreferences.edit()
            if(profile != null){
                editor.putString(firstNameKey, profile.first_name)
                editor.putString(lastNameKey, profile.last_name)
                editor.putString(phoneKey, profile.phone_number)
            }else{
                editor.remove(firstNameKey)
                editor.remove(lastNameKey)
                editor.remove(phoneKey)
            }
            editor.apply()
        }
    }


    // The property names the screens read and write these preferences by.
    @get:JvmName("selectedCity") val selectedCity get() = getSelectedCity()
    @get:JvmName("selectedCityId") val selectedCityId get() = getSelectedCityId()
    @get:JvmName("location") val location get() = getLocation()
    @get:JvmName("basket") val basket get() = getBasket()
    @get:JvmName("userProfile") val userProfile get() = getUserProfile()
    @get:JvmName("guestEmailAndSigned") val guestEmailAndSigned get() = getGuestEmailAndSigned()
    @get:JvmName("guestPhoneAndHasPhone") val guestPhoneAndHasPhone get() = getGuestPhoneAndHasPhone()
    /**
     * Reads the first name through the full stored profile but writes only the first-name key.
     */
    var firstName: String
        get() = getUserProfile().first_name
        @JvmName("firstName") set(value) = setFirstName(value)
    var profileComplete: Boolean
        get() = getIsProfileComplete()
        @JvmName("profileComplete") set(value) = setProfileComplete(value)
    var date: Date?
        @JvmName("date") get() = getDate()
        @JvmName("date") set(value) = setDate(value)
    var isLoggedIn: Boolean
        get() = getIsLoggedIn()
        @JvmName("setIsLoggedIn") set(value) = setLoggedIn(value)
    var userToken: String?
        @JvmName("userToken") get() = getUserToken()
        @JvmName("userToken") set(value) = setUserToken(value)
    val isGuest: Boolean
        get() = getIsGuest()

    fun getIsLoggedIn(): Boolean {
        AppStore.fromContext(context).run{
            return sharedPreferences.getBoolean(isLoginKey, false)
        }
    }

    fun getUserToken(): String? {
        AppStore.fromContext(context).run {
            return sharedPreferences.getString(userTokenKey, null)
        }
    }


    /**
     * A guest holds a token without the logged-in flag. With no token, getIsGuest is false
     * whatever the login flag says.
     */
    fun getIsGuest(): Boolean {
        val token = getUserToken()
        return token != null && !getIsLoggedIn()
    }

    // returns false only when both stored coordinates are 0
    fun hasLocation(): Boolean {
        val location = getLocation()
        return !(location?.latitude?.toDouble() == 0.0 && getLocation()?.longitude?.toDouble() == 0.0)
    }
}
