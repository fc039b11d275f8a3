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

    /** Starts the app (from the launcher, or with [link] as a browser would) and waits for its main screen's tab bar. */
    fun open(link: String? = null): Activity =
        AppDriver.settle(AppDriver.launch(link), 15000) { AppDriver.views(it, R.id.navigation_basket).isNotEmpty() }.also { println("DEBUG " + it.javaClass.name + AppDriver.texts(it)) }

    /** The device remembers [token] (a member when [member], else a guest of fast registration) and Tehran as its city. */
    fun signIn(token: String?, member: Boolean = true) {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app).edit().putInt("selectedCityID", 42546)
            .putString("userToken", token).putBoolean("isLogin", member && token != null).commit()
    }
}
