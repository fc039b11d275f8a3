package app.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Paint.Style
import android.graphics.Path
import androidx.core.content.ContextCompat
import app.util.dpToPx
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory

/**
 * Rasterizes a vector drawable at its intrinsic size so it can be used as a map marker icon. The
 * !! throws if the resource id cannot be resolved.
 */
fun drawableToBitmapDescriptor(context: Context, vectorResId: Int): BitmapDescriptor {
    val vectorDrawable = ContextCompat.getDrawable(context, vectorResId)
    val bitmap = Bitmap.createBitmap(
        vectorDrawable!!.intrinsicWidth,
        vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bitmap)
    // Bounds must be set before draw(); a drawable with empty bounds draws nothing onto the
    // bitmap.
    vectorDrawable.setBounds(0, 0, vectorDrawable.intrinsicWidth, vectorDrawable.intrinsicHeight)
    vectorDrawable.draw(canvas)
    return BitmapDescriptorFactory.fromBitmap(bitmap)
}

//region Coupon

/**
 * Draw coupon shape on given canvas
 *
 * @param canvas  the canvas to draw on
 * @param width   the width of coupon
 * @param height  the height of coupon
 * @param color   the color of coupon
 * @param style   the style of coupon
 * @param dashLine draw a dash line
 */
fun drawCoupon(
    canvas: Canvas, width: Int, height: Int, color: Int,
    style: Style, dashLine: Boolean
) {
    val paint = Paint()
    paint.style = style
    paint.color = color

    //Draw the path, start from top-left and draw clock wise filling the inside
    val path = Path()
    //coupon ears
    val radius = 25
    //reduce width and height for coupon ears
    val r2w = width - 2 * radius
    // Straight edge lengths once each ear takes radius at both ends, e.g. width 200 and height 100
    // give 150 and 50. Width and height are expected to be at least 2 * radius (50).
    val r2h = height - 2 * radius
    //move to top left of the canvas
    path.moveTo(0f, radius.toFloat())
    //connect the coupon ear
    path.rQuadTo(radius.toFloat(), 0f, radius.toFloat(), (-radius).toFloat())
    //draw the top side
    path.rLineTo(r2w.toFloat(), 0f)
    //connect the coupon ear
    path.rQuadTo(0f, radius.toFloat(), radius.toFloat(), radius.toFloat())
    //draw the right side
    path.rLineTo(0f, r2h.toFloat())
    //connect the coupon ear
    path.rQuadTo(-radius.toFloat(), 0f, (-radius).toFloat(), radius.toFloat())
    //draw the bottom side
    path.rLineTo(-r2w.toFloat(), 0f)
    //connect the coupon ear
    path.rQuadTo(0f, (-radius).toFloat(), (-radius).toFloat(), (-radius).toFloat())
    //draw the left side
    path.rLineTo(0f, -r2h.toFloat())

    //Start draw canvas from left top
    canvas.save()
    canvas.translate(0f, 0f)
    // Each rQuadTo has its control point inside the rectangle, so every corner is a concave notch.
    // The path stops back at (0, radius) without close(), and a FILL style closes it implicitly.
    canvas.drawPath(path, paint)

    //region dashed line
    if (dashLine) {
        val dashPaint = Paint()
        dashPaint.style = Style.STROKE
        dashPaint.color = Color.GRAY
        dashPaint.strokeWidth = 1f
        dashPaint.pathEffect = DashPathEffect(floatArrayOf(10f, 3f), 0f)
        val dashPath = Path()
        // Inset by half the stroke width so the 1px line is not half clipped at x = 0. It spans
        // only the straight left edge between the two left ears, with 10px dashes and 3px gaps.
        dashPath.moveTo(dashPaint.strokeWidth / 2, radius.toFloat())
        dashPath.rLineTo(0f, r2h.toFloat())
        canvas.drawPath(dashPath, dashPaint)
    }
    //endregion
    canvas.restore()
}
//endregion

fun drawBubble(
    canvas: Canvas, width: Int, height: Int, color: Int,
    style: Style, gap: Int = 8,
    drawPointOnBottom: Boolean = true, isPressed: Boolean = false,
    accentColor: Int? = null, context: Context? = null
) {

    // Pointer sizes are converted from dp with the context, so without one nothing is drawn.
    if (context == null) return

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.style = style
    paint.strokeWidth = 2f
    paint.color = color
    //draw map maker
    val path = Path()
    //extra information for Pointer's ear (design information)
    val pointWidth = dpToPx(23, context)
    val pointHeight = dpToPx(13, context)
    //extra information for Pointer's ear (design information)
    val pointCurveWidth = dpToPx(13, context)
    //reduce width and height for map maker ears(extra information for Map's ear)
    val r2w: Float
    val r2h: Float
    // With the pointer at the bottom the path uses canvas axes directly. Otherwise it is built the
    // same way and rotated later, so width and height swap roles and the stroke width is taken
    // off.
    if (drawPointOnBottom) {
        r2w = width.toFloat()
        r2h = (height - pointHeight - 25).toFloat()
    } else {
        r2w = (height - paint.strokeWidth).toFloat()
        r2h = (width - pointHeight - 25 - paint.strokeWidth).toFloat()
    }
    //available width to draw | - - -< straightMap >- - - |
    val straightMapW =
        (r2w - 2 * pointWidth - 2 * 25 - gap) / 2
    path.moveTo(
        /*x=*/
        0f,  //y=
        0f
    )
    //draw the first left side
    path.rLineTo( /*x=*/
        0f,  /*y=*/r2h
    )
    //connect the Map's ear
    path.rQuadTo( /*x1=*/0f,  /*y1=*/25f,  /*x2=*/25f,  /*y2=*/25f)
    //draw the Map's straight
    path.rLineTo( /*x=*/straightMapW.toFloat(), /*y=*/0f)
    //connect the left Pointer's ear
    path.rCubicTo(
        pointCurveWidth.toFloat(),
        0f,
        pointWidth - pointCurveWidth.toFloat(),
        pointHeight.toFloat(),
        pointWidth.toFloat(),
        pointHeight.toFloat()
    )
    //draw the BackTextView's straight
    path.rLineTo( /*x=*/gap.toFloat(), /*y=*/0f)
    //connect the right BackTextView's ear
    path.rCubicTo(
        pointCurveWidth.toFloat(),
        0f,
        pointWidth - pointCurveWidth.toFloat(),
        -pointHeight.toFloat(),
        pointWidth.toFloat(),
        -pointHeight.toFloat()
    )
    //draw the right Map's straight
    path.rLineTo( /*x=*/straightMapW.toFloat(), /*y=*/0f)
    //connect the Map's ear
    path.rQuadTo( /*x1=*/25f,  /*y1=*/0f,  /*x2=*/25f,  /*y2=*/-25f)
    //draw the last right side
    path.rLineTo( /*x=*/0f,  /*y=*/-r2h)
    //draw macro
    path.rLineTo( /*x=*/-r2w,  /*y=*/0f)
    canvas.save()
    // The pressed fill uses accentColor, which must be non-null here or !! throws. The outline is
    // then drawn 2px higher than the fill. This branch applies no rotation, whatever
    // drawPointOnBottom is.
    if (isPressed) {
        val paintDraggable = Paint(Paint.ANTI_ALIAS_FLAG)
        paintDraggable.style = Style.FILL
        paintDraggable.color = accentColor!!
        canvas.drawPath(path, paintDraggable)
        canvas.translate(0f, -2f)
    } else if (!drawPointOnBottom) {
        // Rotating 270 degrees about the bottom-left corner sends the path's x axis up the canvas
        // and its y axis to the right, so the pointer ends up on the right edge.
        canvas.translate( /*dx=*/paint.strokeWidth / 2, /*dy=*/
            height.toFloat() - paint.strokeWidth / 2
        )
        canvas.rotate(270f)
    }
    canvas.drawPath(path, paint)
    canvas.restore()
}
