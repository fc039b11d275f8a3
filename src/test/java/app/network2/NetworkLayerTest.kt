/*
 * Checks that a login call ends in the right callback with the right message: a wrong password and
 * an unreachable server reach failure, while a right password reaches success and the user is
 * stored. The helper answer passes two recording lambdas to the caller's send block. It then pumps
 * the main looper until one of them fires or 15 seconds pass.
 */
package app.network2

import android.content.Context
import android.os.Looper
import app.api2.login
import app.common.AppStore
import app.util.encodeCredentials
import com.DalvaDex.Obranor.models.JResponse
import com.DalvaDex.Obranor.models.responses.JResLogin
import com.android.volley.toolbox.Volley
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference
import java.net.ServerSocket

/** The rules every server call rests on, through the stand-in server (stubs/server). */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    /** Sends a call and runs the main looper (where Volley delivers) until success or failure is called. */
    private fun <T> answer(send: ((JResponse<T>) -> Unit, (JResponse<T>) -> Unit) -> Unit): Pair<String, JResponse<T>> {
        // Set by whichever callback runs; the loop below stops at the first non-null value.
        var got: Pair<String, JResponse<T>>? = null
        send({ got = "success" to it }, { got = "failure" to it })
        val end = System.currentTimeMillis() + 15000
        while (got == null && System.currentTimeMillis() < end) {
            // Robolectric runs main-looper work only when told to, so without idle() neither
            // callback would run and the call would time out.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return got ?: throw AssertionError("no answer")
    }

    @Test
    fun statusFalseReachesFailureWithItsMessageAndTheSentFieldsSignIn() {
        val email = "test@example.com"
        val (wrongWay, wrong) = answer<JResLogin> { s, f -> FormEncoder(app).login(email, encodeCredentials(email, "wrong-pw"), s, f) }
        assertEquals("failure", wrongWay)
        assertFalse(wrong.status)
        assertEquals("ایمیل یا رمز عبور اشتباه است", wrong.message)

        // the stand-in accepts only the e-mail and encoded password it reads from the form fields
        val (rightWay, right) = answer<JResLogin> { s, f -> FormEncoder(app).login(email, encodeCredentials(email, "test1234"), s, f) }
        assertEquals("success", rightWay)
        assertEquals(email, right.result.user.email)
        // assertSame rather than assertEquals, because the stored user must be the very object the
        // response carried.
        assertSame(right.result.user, AppStore.fromContext(app).user)
    }

    @Test
    fun networkErrorReachesFailure() {
        // Port 0 lets the system pick a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        val url = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/mobapp3/users/login"
        val params = hashMapOf("data[email]" to "test@example.com")
        val context = WeakReference(app)
        val (way, res) = answer<JResLogin> { s, f ->
            Volley.newRequestQueue(app).add(ApiPostRequest(url, params, FormEncoder(app),
                WebServiceSuccessListener(url, params, context, JResLogin::class.java, s, f), ErrorListener(context, f)))
        }
        assertEquals("failure", way)
        assertFalse(res.status)
        // With no answer from a server, the error path reports the serverDown message rather than
        // one read from a response body.
        assertEquals(JResponse.serverDown<JResLogin>().message, res.message)
    }
}
