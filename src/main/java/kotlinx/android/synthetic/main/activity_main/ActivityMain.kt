/*
 * Gives any activity its main_content layout, looked up anew by findViewById on each read.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import com.DalvaDex.Obranor.R

val Activity.main_content get() = findViewById<ConstraintLayout>(R.id.main_content)
