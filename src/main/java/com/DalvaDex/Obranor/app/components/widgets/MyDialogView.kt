/*
 * Draws a dialog card with a round icon badge sitting in a notch at its top, a message below it, a
 * divider and up to two buttons. initViews builds every child in code and places them with
 * RelativeLayout rules. onDraw paints the card, then moves the icon and the message with margins
 * worked out from the icon height dimension. setIcon must be called before the first draw, because
 * onDraw reads the badge color with !!. The buttons start hidden, so callers make them visible
 * through positiveBtt and negativeBtt.
 */
package com.DalvaDex.Obranor.app.components.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.DalvaDex.Obranor.R
import com.DalvaDex.Obranor.models.JIcon
import app.util.dpToPx
import app.util.resolveThemeAttrData

class MyDialogView : RelativeLayout {
    private var tvIcon: MyObranorTextView? = null
    private var tvMessage: MyTextView? = null

    private var rect: RectF? = null
    private var paint: Paint? = null
    private var circlePaint: Paint? = null
    private var iconCirclePaint: Paint? = null

    var positiveBtt: MyButton? = null
    var negativeBtt: MyButton? = null

    /**
     * Only setIcon sets this, so it stays null until then.
     */
    private var icContainerColor: Int? = null

    /**
     * The vertical divider between the two buttons, shown or hidden by setLineVisible.
     */
    lateinit var line: View

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    fun initViews() {
        paint = Paint()
        circlePaint = Paint()
        iconCirclePaint = Paint()
        // DST_OUT clears the destination wherever this paint draws, so the circle punches a
        // transparent hole instead of painting white.
        circlePaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        paint!!.color = Color.WHITE
        circlePaint!!.color = Color.WHITE

        tvIcon = MyObranorTextView(context).also {
            it.text = context.getString(R.string.dialog_default_icon)
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30f)
            it.setTextColor(ContextCompat.getColor(context, R.color.dialog_icon_text))

            val iconParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            iconParams.addRule(ALIGN_PARENT_TOP)
            iconParams.addRule(ALIGN_PARENT_LEFT)
            it.layoutParams = iconParams
            // The top-left placement is only a starting point; onDraw replaces the margins to
            // center the icon on the notch.
            addView(it)
        }

        tvMessage = MyTextView(context).also {
            // This id is the anchor for the BELOW rules of the divider and of the button row.
            it.id = MESSAGE_TEXT_VIEW_ID
            it.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            it.setTextColor(
                context.resolveThemeAttrData(R.attr.colorTextPrimary)
            )

            val messageParams = LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            messageParams.addRule(ALIGN_PARENT_TOP)
            messageParams.addRule(ALIGN_PARENT_LEFT)
            messageParams.addRule(ALIGN_PARENT_RIGHT)
            it.layoutParams = messageParams
            addView(it)
        }

        val lineView = View(context)
        lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_divider))
        val lineHeight = dpToPx(1, context)
        val lineParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight)
        lineParams.addRule(BELOW, MESSAGE_TEXT_VIEW_ID)
        lineParams.addRule(ALIGN_PARENT_LEFT)
        lineParams.addRule(ALIGN_PARENT_RIGHT)
        lineView.layoutParams = lineParams
        addView(lineView)

        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.addRule(BELOW, MESSAGE_TEXT_VIEW_ID)
            lp.addRule(ALIGN_PARENT_LEFT)
            lp.addRule(ALIGN_PARENT_RIGHT)
            layoutParams = lp
            this@MyDialogView.addView(this)
        }

        // Both buttons share these params with weight 1, so when both are visible they split the
        // row evenly.
        val buttonParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        )

        positiveBtt = MyButton(context).apply {
            visibility = GONE
            setTextColor(
                this@MyDialogView.context.resolveThemeAttrData(R.attr.colorTextPrimary)
            )
            layoutParams = buttonParams
            background = ContextCompat.getDrawable(this@MyDialogView.context, R.drawable.dialog_positive_bg)
        }
        linearLayout.addView(positiveBtt)

        line = View(context).also {
            val lineWidth = dpToPx(1, context)
            it.layoutParams = LinearLayout.LayoutParams(lineWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            it.setBackgroundColor(ContextCompat.getColor(context, R.color.dialog_divider))
            linearLayout.addView(it)
        }

        negativeBtt = MyButton(context).apply {
            visibility = GONE
            setTextColor(
                this@MyDialogView.context.resolveThemeAttrData(R.attr.colorTextPrimary)
            )
            layoutParams = buttonParams
            background = ContextCompat.getDrawable(this@MyDialogView.context, R.drawable.dialog_negative_bg)
        }
        linearLayout.addView(negativeBtt)
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val icH = resources.getDimension(R.dimen.dialog_icon_height)
        val radius = resources.getDimension(R.dimen.dialog_corner_radius)
        // The card is painted on its own bitmap so the cut-out clears only the card and not what
        // is already on the dialog canvas.
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val cardCanvas = Canvas(bmp)

        // Rounded body below the icon, with a transparent circle cut out around the icon
        rect = RectF(0f, icH, width.toFloat(), height.toFloat())
        // The body starts at icH, the height of the notch center, so a circle of radius icH
        // centered there bites a half circle out of its top edge.
        cardCanvas.drawRoundRect(rect!!, radius, radius, paint!!)
        cardCanvas.drawCircle(
            (width / 2).toFloat(),
            icH,
            icH,
            circlePaint!!
        )
        iconCirclePaint!!.color = icContainerColor!!
        // The badge circle goes down first and the card bitmap is drawn over it, so the badge
        // shows through the transparent notch.
        canvas.drawCircle(
            (width / 2).toFloat(),
            icH,
            resources.getDimension(R.dimen.dialog_icon_circle_radius),
            iconCirclePaint!!
        )

        canvas.drawBitmap(bmp, 0f, 0f, Paint())


        var lp = tvIcon!!.layoutParams as MarginLayoutParams
        // Centers the icon on the notch center. For example, icH 40, width 300 and a 60 by 60 icon
        // give top 10 and left 120.
        val iconTop = icH.toInt() - tvIcon!!.height / 2
        val iconLeft = width / 2 - tvIcon!!.width / 2
        // Changing layout params during draw asks for a new layout, so they are set only when they
        // change; the first frame uses zero icon sizes.
        if (lp.topMargin != iconTop || lp.leftMargin != iconLeft) {
            lp.topMargin = iconTop
            lp.leftMargin = iconLeft
            tvIcon!!.layoutParams = lp
        }


        lp = tvMessage!!.layoutParams as MarginLayoutParams
        // Twice icH puts the message just under the bottom of the notch circle. For example, icH
        // 40 and 15dp at density 2 give 80 + 30 = 110.
        val messageTop = (icH * 2).toInt() + dpToPx(15, context)
        if (lp.topMargin != messageTop) {
            // All four margins are written together but only the top is compared, since the other
            // three are fixed values.
            lp.topMargin = messageTop
            lp.leftMargin = dpToPx(20, context)
            lp.rightMargin = dpToPx(20, context)
            lp.bottomMargin = dpToPx(15, context)
            tvMessage!!.layoutParams = lp
        }
    }

    fun setMessage(message: SpannableString) {
        tvMessage!!.text = message
    }

    fun setIcon(icon: JIcon) {
        // The icon is shown as a text glyph, and its badge color is kept for the next draw.
        tvIcon!!.text = icon.char
        icContainerColor = icon.color
    }

    fun setLineVisible(isVisible: Boolean) {
        line.visibility = if (isVisible) VISIBLE else GONE
    }

    companion object {
        const val MESSAGE_TEXT_VIEW_ID = 6300
    }
}
