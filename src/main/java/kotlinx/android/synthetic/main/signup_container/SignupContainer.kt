/*
 * Finds these eight views by id on every read, each null while the fragment has no view.
 */
package kotlinx.android.synthetic.main.signup_container

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

val Fragment.edittext_phone get() = FragmentViews.find<EditText>(this, R.id.edittext_phone)
/**
 * phone_error_txt, imageView_user, phone_error_container and backBtn are declared for Fragment in
 * fragment_profile_edit too, and backBtn in fragment_about; star-importing two of these packages
 * makes those names ambiguous.
 */
val Fragment.phone_error_txt get() = FragmentViews.find<TextView>(this, R.id.phone_error_txt)
val Fragment.change_phone_username get() = FragmentViews.find<TextView>(this, R.id.change_phone_username)
val Fragment.imageView_user get() = FragmentViews.find<ImageView>(this, R.id.imageView_user)
val Fragment.phone_error_container get() = FragmentViews.find<View>(this, R.id.phone_error_container)
val Fragment.change_phone_content get() = FragmentViews.find<View>(this, R.id.change_phone_content)
val Fragment.vwBottom get() = FragmentViews.find<View>(this, R.id.vwBottom)
val Fragment.backBtn get() = FragmentViews.find<View>(this, R.id.backBtn)
