/*
 * Builds a confirm dialog and reads theme attributes from a Context, each helper with a top-level
 * wrapper for Java callers.
 */
package app.util

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat
import app.common.NbAlertDialog
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JIcon

/**
 * Icon, title, message and button texts are string resource ids and iconColorRes a colour
 * resource, resolved here; the positive button runs action and then dismisses, and the negative
 * button only dismisses.
 */
fun Context.showConfirmDialog(iconStrId: Int, titleStrId: Int, msgStrId: Int,
                              action: () -> Unit, positiveStrId: Int = R.string.yes, negativeStrId: Int = R.string.cancel,
                              cancelable: Boolean = true , iconColorRes : Int = R.color.color16) {
    NbAlertDialog.NbAlertDialogBuilder(this)
            .setIcon(JIcon(getString(iconStrId), ContextCompat.getColor(this, iconColorRes)))
            .setTitle(getString(titleStrId))
            .setMessage(getString(msgStrId))
            .setPositiveButton(getString(positiveStrId)) { dialog, _ ->
                action()
                dialog.dismiss() }
            .setNegativeButton(getString(negativeStrId)) { dialog, _ ->
                dialog.dismiss() }
            .setCancelable(cancelable)
            .build()
            .show()
}

/**
 * Resolves attrId against the current theme into the given TypedValue and returns its data field,
 * following references by default; the Boolean result of resolveAttribute is ignored, so an
 * unresolved attribute returns the old data, 0 for a fresh TypedValue.
 */
fun Context.resolveThemeAttrData(attrId: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(attrId, typedValue, resolveRefs)
    return typedValue.data
}
fun resolveThemeAttrData(context: Context, attrId: Int) = context.resolveThemeAttrData(attrId)

/**
 * A colour lookup is the same data read, since a resolved colour attribute holds its ARGB value in
 * data.
 */
fun Context.resolveThemeAttrColor(attrId: Int) = resolveThemeAttrData(attrId)
@JvmName("resolveThemeAttrColorOf") fun resolveThemeAttrColor(context: Context, attrId: Int) = context.resolveThemeAttrData(attrId)

/**
 * Returns resourceId instead of data, for attributes that point at a resource such as a drawable
 * or a style.
 */
fun Context.resolveThemeAttrResourceId(attrId: Int, typedValue: TypedValue = TypedValue(), resolveRefs: Boolean = true): Int {
    theme.resolveAttribute(attrId, typedValue, resolveRefs)
    return typedValue.resourceId
}
fun resolveThemeAttrResourceId(context: Context, attrId: Int) = context.resolveThemeAttrResourceId(attrId)
