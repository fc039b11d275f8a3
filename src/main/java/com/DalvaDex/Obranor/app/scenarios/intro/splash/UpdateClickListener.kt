/*
 * Handles the update dialog's positive button by opening the update link with ACTION_VIEW,
 * finishing the splash activity, then dismissing the dialog.
 */
package com.DalvaDex.Obranor.app.scenarios.intro.splash

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import com.DalvaDex.Obranor.models.JUpdate

class UpdateClickListener(private val update: JUpdate, private val activity: SplashActivity) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        //open update link in browser
        val browserIntent =
            Intent(Intent.ACTION_VIEW, Uri.parse(update.link))
        activity.startActivity(browserIntent)
        /*finish activity*/
        activity.finish()

        dialog.dismiss()
    }
}
