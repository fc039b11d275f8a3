/*
 * Pulls the signed-in account out of a completed Google sign-in task; a failure surfaces as
 * ApiException, whose stack trace is printed and then swallowed.
 */
package app.common

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

class GoogleSignInUtils {
    companion object {

        fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
            try {
                val account = completedTask.getResult(ApiException::class.java)
            } catch (e: ApiException) {
                e.printStackTrace()
            }

        }
    }
}
