/*
 * Shows a titleless dialog with a transparent background and a number picker over a min–max range,
 * then calls onTap with the chosen number and closes the dialog when the submit button is pressed.
 */
package popup

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Toast
import app.util.formatInt
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyButton
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker

fun showNumberPicker(
    context: Context,
    default: Int,
    min: Int,
    max: Int,
    onTap: (count: Int) -> Unit
) {
    val dialog = Dialog(
        context,
        R.style.Base_ThemeOverlay_AppCompat_Dialog
    )
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    dialog.setContentView(R.layout.dialog_number_picker)
    dialog.findViewById<MaterialNumberPicker>(R.id.numberPicker)
        .setMinValue(if (min <= 0) 1 else min)
    dialog.findViewById<MaterialNumberPicker>(R.id.numberPicker)
        .setMaxValue(if (max <= 0) 100 else max)
    // An empty range, e.g. min 10 with max 5, shows a toast and returns before the dialog is ever
    // shown.
    if (dialog.findViewById<MaterialNumberPicker>(R.id.numberPicker).minValue > dialog.findViewById<MaterialNumberPicker>(
            R.id.numberPicker
        ).maxValue
    ) {
        Toast.makeText(context, "تعداد کالای انتخابی صحیح نمیباشد", Toast.LENGTH_SHORT).show()
        return
    }
    dialog.findViewById<MaterialNumberPicker>(R.id.numberPicker).fontName = "IranSans.ttf"
    // Builds one formatted label per value from min to max, so the labels array length equals the
    // range size.
    mutableListOf<String>().apply {
        for (i in dialog.findViewById<MaterialNumberPicker>(R.id.numberPicker).minValue..dialog.findViewById<MaterialNumberPicker>(
            R.id.numberPicker
        ).maxValue)
            add(i.formatInt())
    }.let {
        dialog.findViewById<MaterialNumberPicker>(R.id.numberPicker).displayedValues =
            it.toTypedArray()
    }
    dialog.findViewById<MaterialNumberPicker>(R.id.numberPicker).value = default
    dialog.findViewById<MyButton>(R.id.submitBtn).setOnClickListener {
        dialog.apply {
            onTap(findViewById<MaterialNumberPicker>(R.id.numberPicker).value)
            dismiss()
        }
    }
    dialog.show()
}
