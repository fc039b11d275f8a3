/*
 * Finds the seven views by id on every read; each is null while the fragment has no view, and the
 * three custom widget types must match the classes the layout uses.
 */
package kotlinx.android.synthetic.main.fragment_verification_code

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.app.components.widgets.MyVerificationCodeView
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.validation_code get() = FragmentViews.find<MyVerificationCodeView>(this, R.id.validation_code)
val Fragment.resend_sms_btn get() = FragmentViews.find<MyButton>(this, R.id.resend_sms_btn)
val Fragment.countDownTxt get() = FragmentViews.find<MyTextView>(this, R.id.countDownTxt)
/**
 * textView26 is typed TextView; the three properties after it are plain Views with only View
 * members.
 */
val Fragment.textView26 get() = FragmentViews.find<TextView>(this, R.id.textView26)
val Fragment.verification_content get() = FragmentViews.find<View>(this, R.id.verification_content)
val Fragment.button_go_back get() = FragmentViews.find<View>(this, R.id.button_go_back)
val Fragment.editPhoneNumber get() = FragmentViews.find<View>(this, R.id.editPhoneNumber)
