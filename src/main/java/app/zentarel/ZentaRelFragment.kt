/*
 * Shows a popup where the user picks a property from one or two levels of tags and sends the
 * chosen group items as an event. The groups, aliases and price that newInstance stores as
 * arguments are read in onViewCreated. bindTexts then fills the labels and calls buildTagViews.
 * Taps on first-level tags fill the second-level list when there are exactly two aliases, and all
 * choices are kept in a PropertySelectionState. The submit button stays disabled until the needed
 * level is chosen, and onSubmitClicked posts the selection and goes back.
 */
package app.zentarel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import app.common.EventPoster
import app.tags.TagItem
import app.ui.BaseScreenFragment
import app.util.formatInt
import app.util.resolveThemeAttrData
import app.util.resolveThemeAttrResourceId
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.app.components.widgets.MyObranorTextView
import com.DalvaDex.Obranor.app.components.widgets.MyTagView.MyTagView
import com.DalvaDex.Obranor.app.components.widgets.MyTextView
import com.DalvaDex.Obranor.models.JZentaRelGroupsItem
import java.lang.ref.WeakReference

class ZentaRelFragment : BaseScreenFragment() {

  /**
   * Each inner list is one group: index 0 is its primary item and later items are its secondary
   * options. It is set only in onViewCreated, when the aliases argument is present.
   */
  private lateinit var zentaRelGroups: ArrayList<ArrayList<JZentaRelGroupsItem>>
  /**
   * Its size picks the mode: exactly 2 means two-level picking, and any other size uses only the
   * first level.
   */
  private lateinit var zentaRelGroupsAlias: ArrayList<String>
  private var price : Int = 0

  private val selection: PropertySelectionState = PropertySelectionState(WeakReference(this))

  private fun onCloseClicked(view: View) {
    screenController?.dismiss()
  }

  private fun onSubmitClicked(view: View) {
    val first = selection.firstSelected
    val second = selection.secondSelected
    // Both items are sent only in two-alias mode with both levels chosen. Otherwise the first item
    // is sent alone if it exists, and nothing is sent when no first tag was tapped. goBack runs in
    // every case.
    if (zentaRelGroupsAlias.size == 2 && second != null && first != null) {
      EventPoster.sendPropertySelected(
          arrayListOf(
              first,
              second
          )
      )
    } else if (first != null) {
      EventPoster.sendPropertySelected(
          arrayListOf(
              first
          )
      )
    }
    goBack()
  }

  private fun buildTagViews() {
    // The first item of each group is its primary property; the others are its secondary options.
    for (groupPos in zentaRelGroups.indices) {
      for (itemPos in zentaRelGroups[groupPos].indices) {
        if (itemPos == 0) {
          // Primaries are deduplicated by name, so groups sharing a primary name yield one tag,
          // whose id is the first such group's deal_property_group_id.
          if (selection.firstTags.none {
                  it.name == zentaRelGroups[groupPos][0]?.name
                }) {
            val primaryTag = TagItem(
              zentaRelGroups[groupPos][0].deal_property_group_id
              , zentaRelGroups[groupPos][0].color_code ?: ""
              , zentaRelGroups[groupPos][0].name
              , false
              , false
            )
            selection.firstTags.add(primaryTag)
          }
        }
      }
    }

    val tagView = view?.findViewById<MyTagView>(R.id.firstPropertyTagView)
    // Each tap on a first tag restarts the second-level choice: secondTagId goes back to -1. With
    // two aliases, submit is disabled until a second tag is picked.
    tagView?.setTags(selection.firstTags, true, true, false, true) { index ->
      selection.firstTagId = selection.firstTags[index].id
      selection.secondTagId = -1

      // With two aliases a tap rebuilds the second tag list. Any other alias count treats the
      // first tag as the whole choice.
      if (zentaRelGroupsAlias.size == 2) {
        updateSubmitButton(false)
        view!!.findViewById<ConstraintLayout>(R.id.secPropertyTagViewContainer).visibility=
            (View.VISIBLE)
        selection.secondTags.clear()
        // The loop keeps overwriting, so firstSelected ends as the primary of the last group whose
        // name matches. When names repeat, this can be a different group from groupIndex below.
        for (groupPos in zentaRelGroups.indices) {
          for (itemPos in zentaRelGroups[groupPos].indices) {
            if (selection.firstTags[index].name == zentaRelGroups[groupPos][0].name) {
              selection.firstSelected = zentaRelGroups[groupPos][0]
            }
          }
        }
        // Takes the secondary options of the first group whose primary matches the tapped tag,
        // skipping its primary at index 0.
        val groupIndex = zentaRelGroups.indexOfFirst { it[0].name == selection.firstTags[index].name }
        for (itemPos in zentaRelGroups[groupIndex].indices) {
          if (itemPos != 0) {
            selection.secondTags.add(
              TagItem(
                zentaRelGroups[groupIndex][itemPos].propertyGroupId
                , zentaRelGroups[groupIndex][itemPos].color_code ?: ""
                , zentaRelGroups[groupIndex][itemPos].name
                , false
                , false
              )
            )
          }
        }
        // Merges secondaries from every group with the same primary name, groupIndex included,
        // adding only names not yet present. Example: groups [A,x,y], [B,z], [A,y,w] and a tap on
        // A give second tags x, y, w.
        for (groupPos in zentaRelGroups.indices) {
          if (zentaRelGroups[groupPos][0].name == zentaRelGroups[groupIndex][0].name) {
            for (itemPos in zentaRelGroups[groupPos].indices) {
              if (itemPos != 0) {
                if (selection.secondTags.none {
                        it.name == zentaRelGroups[groupPos][itemPos]?.name
                      }) {
                  selection.secondTags.add(
                    TagItem(
                      zentaRelGroups[groupPos][itemPos].propertyGroupId
                      , zentaRelGroups[groupPos][itemPos].color_code ?: ""
                      , zentaRelGroups[groupPos][itemPos].name
                      , false
                      , false
                    )
                  )
                }
              }
            }
          }
        }
        val tagView2 = view?.findViewById<MyTagView>(R.id.secPropertyTagView)
        tagView2?.setTags(selection.secondTags, true, true, false, true) { index2 ->
          for (groupPos in zentaRelGroups.indices) {
            for (itemPos in zentaRelGroups[groupPos].indices) {
              if (itemPos != 0) {
                if (selection.secondTags[index2].id == zentaRelGroups[groupPos][itemPos]?.propertyGroupId) {
                  selection.secondSelected = zentaRelGroups[groupPos][itemPos]
                }
              }
            }
          }
          selection.secondTagId = selection.secondTags[index2].id
          // The button is enabled only when it is currently disabled, so repeated taps don't
          // reapply the styling.
          val submitBasketEnabled = view!!.findViewById<FrameLayout>(R.id.submitBasketBtn).isEnabled
          if (!submitBasketEnabled) {
            updateSubmitButton(true)
          }
        }
      } else {
        // Single-level mode: any first-tag tap enables submit at once.
        val submitBasketEnabled = view!!.findViewById<FrameLayout>(R.id.submitBasketBtn).isEnabled
        if (!submitBasketEnabled) {
          updateSubmitButton(true)
        }
        for (i in zentaRelGroups.indices) {
          for (j in zentaRelGroups[i].indices) {
            if (selection.firstTags[index].name == zentaRelGroups[i][0].name) {
              selection.firstSelected = zentaRelGroups[i][0]
            }
          }
        }
        selection.firstTagId = selection.firstTags[index].id
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // It starts disabled, so submitting needs at least one tag tap.
    view.findViewById<FrameLayout>(R.id.submitBasketBtn).isEnabled = false
    view.findViewById<MyObranorTextView>(R.id.button_close_popup)
        .setOnClickListener { view: View ->
          onCloseClicked(view)
        }
    view.findViewById<FrameLayout>(R.id.submitBasketBtn).setOnClickListener { view ->
      onSubmitClicked(view)
    }
    // The aliases argument is the gate. newInstance attaches no arguments when properties is null,
    // and a null aliases list is stored as null, so either case closes the screen through goBack.
    if (arguments?.getSerializable(KEY_ALIASES) is ArrayList<*>) {
      zentaRelGroups = (arguments?.getSerializable(KEY_PROPERTIES)
          as ArrayList<ArrayList<JZentaRelGroupsItem>>)
      zentaRelGroupsAlias = (arguments?.getSerializable(KEY_ALIASES)
          as ArrayList<String>)
      // Falls back to 0 without arguments; newInstance stores the value under the same literal
      // key.
      price = arguments?.getInt("price") ?: 0
      bindTexts()
    }else {
      goBack()
    }

  }

  /**
   * Needs zentaRelGroupsAlias already set. It hides the second label and its tag container when
   * there is no second alias, and only then builds the tags.
   */
  private fun bindTexts() {
    requireView().findViewById<MyTextView>(R.id.totalPrice)
        .text = formatInt(price) + " تومان"
    requireView().findViewById<TextView>(R.id.first_property_text).text =
        if (zentaRelGroupsAlias.lastIndex > -1) zentaRelGroupsAlias[0] else ""
    val secPropertyText = zentaRelGroupsAlias.getOrNull(1)
    if (secPropertyText != null) {
      requireView().findViewById<TextView>(R.id.sec_property_text).text =
          zentaRelGroupsAlias[1]
    } else {
      requireView().findViewById<MyTextView>(R.id.sec_property_text).visibility = View.GONE
      requireView().findViewById<ConstraintLayout>(R.id.secPropertyTagViewContainer).visibility =
          View.GONE
    }
    buildTagViews()
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.property_select_layout, container, false)
  }

  /**
   * Switches the submit button and bottom bar between enabled and disabled looks. It returns early
   * when the fragment has no context, so calls arriving after detach change nothing.
   */
  private fun updateSubmitButton(enable: Boolean) {
    if (context == null) return
    if (enable) {
      requireView().findViewById<FrameLayout>(R.id.submitBasketBtn).isEnabled = true
      requireView().findViewById<ConstraintLayout>(R.id.vwBottom).setBackgroundColor(
          ContextCompat.getColor(requireContext(), R.color.black)
      )
      ViewCompat.setBackground(
          requireView().findViewById<FrameLayout>(R.id.submitBasketBtn),
          ResourcesCompat.getDrawable(
              requireContext()
                  .resources, requireContext()
              .resolveThemeAttrResourceId(R.attr.submitBasketBtn_backgroundEnabled), null
          )
      )
    } else {
      requireView().findViewById<FrameLayout>(R.id.submitBasketBtn).isEnabled = false
      // Disabling also rewrites the total price text from price.
      requireView().findViewById<MyTextView>(R.id.totalPrice).text =
          formatInt(price) + " تومان"
      requireView().findViewById<ViewGroup>(R.id.vwBottom)
          .setBackgroundColor(requireContext().resolveThemeAttrData(R.attr.popUpScreenBackGroundColor))
      ViewCompat.setBackground(
          requireView().findViewById<FrameLayout>(R.id.submitBasketBtn),
          ResourcesCompat.getDrawable(
              requireContext()
                  .resources, R.drawable.custom_button_property, null
          )
      )
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {

    /**
     * These keys are shared by newInstance and onViewCreated, so their values must match on both
     * sides.
     */
    private const val KEY_ALIASES = "allies"

    private const val KEY_PROPERTIES = "properties"

    /**
     * When properties is null no arguments are attached, and the created fragment closes itself in
     * onViewCreated.
     */
    fun newInstance(
      properties: ArrayList<ArrayList<JZentaRelGroupsItem>>?,
      aliases: ArrayList<String>?,
      price :Int
          ): ZentaRelFragment = ZentaRelFragment()
          .apply {
      if (properties != null) {
        Bundle().apply {
          putSerializable(KEY_ALIASES, aliases)
          putSerializable(KEY_PROPERTIES, properties)
          putSerializable("price", price)
          arguments = this
        }
      }
    }
  }
}
