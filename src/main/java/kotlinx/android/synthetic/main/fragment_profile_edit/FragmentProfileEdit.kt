/*
 * Gives any Fragment typed access to thirty-eight views of one layout by id, each a new search of
 * the fragment's view tree on every read and null while that view is absent; code that reads a
 * field many times should keep the result in a local.
 */
package kotlinx.android.synthetic.main.fragment_profile_edit

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.DalvaDex.Obranor.R
import kotlinx.android.synthetic.main.FragmentViews

/**
 * The eight EditText properties give getText and setText directly; a view of another class under
 * one of these ids fails with a cast error when read as EditText.
 */
val Fragment.editTextName get() = FragmentViews.find<EditText>(this, R.id.editTextName)
val Fragment.editTextSurName get() = FragmentViews.find<EditText>(this, R.id.editTextSurName)
val Fragment.editTextPhone get() = FragmentViews.find<EditText>(this, R.id.editTextPhone)
val Fragment.editTextNationalCode get() = FragmentViews.find<EditText>(this, R.id.editTextNationalCode)
val Fragment.editTextSheba get() = FragmentViews.find<EditText>(this, R.id.editTextSheba)
val Fragment.editTextOldPass get() = FragmentViews.find<EditText>(this, R.id.editTextOldPass)
val Fragment.editTextNewPass get() = FragmentViews.find<EditText>(this, R.id.editTextNewPass)
val Fragment.editTextReTypeNewPass get() = FragmentViews.find<EditText>(this, R.id.editTextReTypeNewPass)
val Fragment.user_email get() = FragmentViews.find<TextView>(this, R.id.user_email)
/**
 * ic_sex_male and ic_sex_female are typed TextView, so the views under those ids must be TextViews
 * or subclasses.
 */
val Fragment.ic_sex_male get() = FragmentViews.find<TextView>(this, R.id.ic_sex_male)
val Fragment.tv_sex_male get() = FragmentViews.find<TextView>(this, R.id.tv_sex_male)
val Fragment.ic_sex_female get() = FragmentViews.find<TextView>(this, R.id.ic_sex_female)
val Fragment.tv_sex_female get() = FragmentViews.find<TextView>(this, R.id.tv_sex_female)
/**
 * Each *_error_txt id has a separate *_error_container property below with its own id, so showing
 * or hiding one does not touch the other; the surname pair is named surname_error_error_txt and
 * surname_error_container.
 */
val Fragment.name_error_txt get() = FragmentViews.find<TextView>(this, R.id.name_error_txt)
val Fragment.surname_error_error_txt get() = FragmentViews.find<TextView>(this, R.id.surname_error_error_txt)
/**
 * phone_error_txt is also declared for Fragment in signup_container, as are phone_error_container,
 * imageView_user and backBtn; a file star-importing both packages must import the wanted one
 * explicitly.
 */
val Fragment.phone_error_txt get() = FragmentViews.find<TextView>(this, R.id.phone_error_txt)
val Fragment.nationalcode_error_txt get() = FragmentViews.find<TextView>(this, R.id.nationalcode_error_txt)
val Fragment.sheba_error_txt get() = FragmentViews.find<TextView>(this, R.id.sheba_error_txt)
val Fragment.old_password_error_txt get() = FragmentViews.find<TextView>(this, R.id.old_password_error_txt)
val Fragment.password_error_txt get() = FragmentViews.find<TextView>(this, R.id.password_error_txt)
val Fragment.re_password_error_txt get() = FragmentViews.find<TextView>(this, R.id.re_password_error_txt)
val Fragment.imageView_user get() = FragmentViews.find<ImageView>(this, R.id.imageView_user)
val Fragment.name_error_container get() = FragmentViews.find<View>(this, R.id.name_error_container)
val Fragment.surname_error_container get() = FragmentViews.find<View>(this, R.id.surname_error_container)
val Fragment.phone_error_container get() = FragmentViews.find<View>(this, R.id.phone_error_container)
val Fragment.nationalcode_error_container get() = FragmentViews.find<View>(this, R.id.nationalcode_error_container)
val Fragment.sheba_error_container get() = FragmentViews.find<View>(this, R.id.sheba_error_container)
val Fragment.old_password_error_container get() = FragmentViews.find<View>(this, R.id.old_password_error_container)
val Fragment.password_error_container get() = FragmentViews.find<View>(this, R.id.password_error_container)
val Fragment.re_password_error_container get() = FragmentViews.find<View>(this, R.id.re_password_error_container)
val Fragment.first_info_container get() = FragmentViews.find<View>(this, R.id.first_info_container)
val Fragment.sex_container get() = FragmentViews.find<View>(this, R.id.sex_container)
val Fragment.retype_pass_container get() = FragmentViews.find<View>(this, R.id.retype_pass_container)
/**
 * The two selector properties are plain Views; only View members such as setOnClickListener apply
 * without a cast.
 */
val Fragment.maleSelectorBtn get() = FragmentViews.find<View>(this, R.id.maleSelectorBtn)
val Fragment.femaleSelectorBtn get() = FragmentViews.find<View>(this, R.id.femaleSelectorBtn)
val Fragment.confirmBtn get() = FragmentViews.find<View>(this, R.id.confirmBtn)
val Fragment.confirmPhoneBtn get() = FragmentViews.find<View>(this, R.id.confirmPhoneBtn)
val Fragment.backBtn get() = FragmentViews.find<View>(this, R.id.backBtn)
