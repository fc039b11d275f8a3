package com.DalvaDex.Obranor

import android.app.Activity
import android.preference.PreferenceManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** A test's own calls to the stand-in server (stubs/server) for its setup and checks, and the device state of a signed-in user. */
object StandIn {
    /** POSTs form fields (full names, e.g. data[token]) to [path]; the answer's result, which must have status true. */
    fun post(path: String, vararg fields: Pair<String, Any>): JsonObject {
        val c = URL("https://shop.example$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { out -> out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode("$v", "UTF-8") }.toByteArray()) }
        val answer = JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
        check(answer["status"].asBoolean) { "$path: " + answer["message"] }
        return if (answer["result"].isJsonObject) answer["result"].asJsonObject else JsonObject()
    }

    /** A new account (fast registration with a fresh e-mail); its token. */
    fun newUser(): String =
        post("/mobapp3/users/fastRegister", "data[email]" to "basket${System.nanoTime()}@example.com")["token"].asString

    fun addItem(token: String, dealId: Int, quantity: Int, groupId: Int? = null) {
        post("/mobapp3/baskets/addItemBasket", "data[token]" to token, "data[basket_item][deal_id]" to dealId,
            "data[basket_item][quantity]" to quantity, *listOfNotNull(groupId?.let { "data[basket_item][deal_property_group_id]" to it }).toTypedArray())
    }

    fun basket(token: String): JsonObject = post("/mobapp3/baskets/getBasket", "data[token]" to token)

    /** The last code the stand-in sent to [phone] by SMS (its log line "SMS to <phone>: code <digits>"). */
    fun sms(phone: String): String =
        java.io.File("stubs/server/server.log").readLines().last { it.contains("SMS to $phone:") }.substringAfterLast("code ").trim()

    /** A fresh mobile number no account has. */
    fun newPhone(): String = "0935" + (System.nanoTime() % 10_000_000).toString().padStart(7, '0')

    /** A new member registered with [email], password test1234 and [phone] (its SMS code confirmed); its token. */
    fun newMember(email: String = "member${System.nanoTime()}@example.com", phone: String = newPhone()): String {
        val form = arrayOf("data[first_name]" to "Sara", "data[last_name]" to "Karimi", "data[email]" to email,
            "data[password]" to "test1234", "data[phone_number]" to phone, "data[city_id]" to 42546)
        post("/mobapp3/users/register", *form)
        return post("/mobapp3/users/register", *form, "data[confirm_code]" to sms(phone))["user"].asJsonObject["token"].asString
    }

    /** Starts the app (from the launcher, or with [link] as a browser would) and waits for its main screen's tab bar. */
    fun open(link: String? = null): Activity =
        AppDriver.settle(AppDriver.launch(link), 15000) { AppDriver.views(it, R.id.navigation_basket).isNotEmpty() }

    /** The device remembers [token] (a member when [member], else a guest of fast registration) and Tehran as its city. */
    fun signIn(token: String?, member: Boolean = true) {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app).edit().putInt("selectedCityID", 42546)
            .putString("userToken", token).putBoolean("isLogin", member && token != null).commit()
    }
}
