/*
 * Restyles an AppCompat SearchView by reaching into its internal child views by index. It then
 * turns the search icon into a clear button that is shown only while the query field holds text.
 * initViews, called from init, stores the found views, sets the field's font, colours and layout,
 * and wires a text watcher and a click listener. Every text change goes through
 * updateIconVisibility, and clicking the icon empties the field, which hides the icon again.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SearchView
import androidx.core.content.res.ResourcesCompat
import app.font.FontManager
import app.util.resolveThemeAttrData
import com.DalvaDex.Obranor.R

class MySearchView(context: Context, attributeSet: AttributeSet): SearchView(context, attributeSet) {

    lateinit var searchBarParent: LinearLayout
    lateinit var searchBar: LinearLayout
    lateinit var queryTextView: TextView
    private lateinit var searchIcon: ImageView

    init {
        initViews()
    }

    /** shows icon if query length is greater than 0 */
    fun updateIconVisibility(query: String) {
        val visibility = if (query.isNotEmpty()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        searchIcon.visibility = visibility
    }

    fun initViews() {
        // walks the internal view hierarchy of SearchView to reach the query field and the icon
        val searchBarParent = getChildAt(0) as LinearLayout
        this.searchBarParent = searchBarParent
        // The index path is child 2 of the first child, then that view's child 1, then its child
        // 0. If the inflated SearchView layout differs, these casts throw ClassCastException
        // during construction.
        this.searchBar = searchBarParent.getChildAt(2) as LinearLayout
        this.queryTextView = this.searchBar.getChildAt(1).run {
            return@run (this as LinearLayout).getChildAt(0) as SearchAutoComplete
        }
        this.queryTextView.typeface = FontManager.typefaceLoader.load(this.context)
        this.queryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        this.queryTextView.setTextColor(resolveThemeAttrData(this.context, R.attr.text_color_primary))
        this.queryTextView.setHintTextColor(resolveThemeAttrData(this.context, R.attr.text_color_hint))
        this.queryTextView.setBackgroundColor(Color.TRANSPARENT)
        this.queryTextView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
        ).apply {
            gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
        }
        (this.queryTextView.parent as View).background.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.MULTIPLY)

        // The icon is recoloured and given a new drawable, and it starts hidden because the field
        // begins empty.
        this.searchIcon = (this.searchBar.getChildAt(0) as AppCompatImageView).apply {
            setColorFilter(resolveThemeAttrData(this@MySearchView.context, R.attr.text_color_hint))
            setImageDrawable(ResourcesCompat.getDrawable(this@MySearchView.resources, R.drawable.ic_search, null))
            visibility = View.GONE
        }

        // All three callbacks update the icon. beforeTextChanged sees the old text, but
        // onTextChanged and afterTextChanged follow with the new text, so the final visibility
        // matches the current query.
        this.queryTextView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                updateIconVisibility(editable.toString())
            }

            override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {
                updateIconVisibility(sequence.toString())
            }

            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
                updateIconVisibility(sequence.toString())
            }

        })

        // Clearing the text fires the watcher with an empty string, which hides the icon.
        this.searchIcon.setOnClickListener {
            clearText(this, it)
        }
    }

    private fun clearText(searchView: MySearchView, imageView: View) {
        searchView.queryTextView.text = ""
    }
}
