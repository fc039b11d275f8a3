/*
 * Popup screen whose only behavior is closing itself: the layout is inflated without attaching to
 * the container, and once the view exists the close widget is wired to dismiss through the screen
 * controller.
 */
package app.discount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.BaseScreenFragment
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView

class ClosePopupDialog : BaseScreenFragment() {

    private fun onCloseClicked(view: View) {
        // screenController is nullable, so with no controller attached the tap does nothing.
        screenController?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_close_popup_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        with(requireView()) {
            findViewById<MyObranorTextView>(R.id.button_close_popup).setOnClickListener { onCloseClicked(it) }
        }
    }
}
