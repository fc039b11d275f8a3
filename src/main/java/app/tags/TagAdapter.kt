/*
 * Binds TagItem rows into a RecyclerView, styling each by selection, the dark flag and whether its
 * icon string is a hex colour (drawn as a 12dp swatch) or an image address (loaded through
 * ApiClient's Picasso cache into an ImageTarget). The name text, the arrow and the image tint
 * share one colour chosen per row. Clicks on unselected rows pass the position to the listener,
 * and the adapter never changes selection itself. showArrow and dark are read only while binding,
 * so changing them affects only rows bound afterwards.
 */
package app.tags

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.ApiClient
import app.util.dpToPx
import app.util.resolveThemeAttrData
import app.util.resolveThemeAttrResourceId
import com.DalvaDex.Obranor.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.regex.Pattern

class TagAdapter(
    private val context: Context,
    private val items: ArrayList<TagItem>,
    private val listener: ((Int) -> Unit)?
) : RecyclerView.Adapter<TagViewHolder>() {

    var showArrow = true
    var dark = false

    /**
     * Keeps a strong reference to each holder's pending Picasso target, since Picasso holds
     * targets weakly; it is keyed by holder, so a rebind replaces the earlier entry.
     */
    private val targets = HashMap<TagViewHolder, Target>()

    private fun isHexColor(value: String): Boolean {
        // Only lowercase hex codes of 3, 6 or 8 digits match the whole string, so "#A0F" or "abc"
        // is treated as an image address.
        val pattern = Pattern.compile("#([0-9a-f]{3}|[0-9a-f]{6}|[0-9a-f]{8})")
        val matcher = pattern.matcher(value)
        return matcher.matches()
    }

    /**
     * A 3-digit code is widened digit by digit, so "#a0f" becomes "#aa00ff"; 6- and 8-digit codes
     * go to parseColor unchanged.
     */
    private fun parseHexColor(value: String): Int =
        Color.parseColor(
            if (value.length == 4) "#" + value.substring(1).map { "$it$it" }.joinToString("") else value
        )

    /**
     * The icon stays hidden from bind time until this target gets a bitmap, and a failed load
     * keeps it hidden; a placeholder, if given, is set without being shown.
     */
    class ImageTarget(private val holder: TagViewHolder) : Target {

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            holder.icon.setImageBitmap(bitmap)
            holder.icon.visibility = View.VISIBLE
        }

        override fun onPrepareLoad(drawable: Drawable?) {
            drawable?.let { holder.icon.setImageDrawable(it) }
        }

        override fun onBitmapFailed(exception: Exception?, drawable: Drawable?) {
            holder.icon.visibility = View.GONE
        }
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val item = items[position]
        val icon = item.icon

        if (icon.isNotEmpty() && isHexColor(icon)) {
            if (item.selected) {
                holder.layout.setBackgroundResource(R.drawable.view_tag_bg4)
                // The cast holds only while view_tag_bg4 inflates to a GradientDrawable; the 2px
                // stroke takes the tag's own colour.
                val backGound = holder.layout.background as GradientDrawable
                backGound.setStroke(2, parseHexColor(item.icon))
            } else {
                holder.layout.setBackgroundResource(
                    context.resolveThemeAttrResourceId(R.attr.listItemRectRipple)
                )
            }
        } else {
            holder.layout.setBackgroundResource(
                if (item.selected) {
                    if (dark) R.drawable.view_tag_bg2_dark else R.drawable.view_tag_bg2
                } else {
                    context.resolveThemeAttrResourceId(R.attr.listItemRectRipple)
                }
            )
        }

        // Selected rows in dark mode use white for image tags and the secondary foreground for
        // colour tags; an empty icon is not a colour, so it also gets white.
        val color = if (item.selected) {
            if (dark) {
                if (isHexColor(item.icon)) {
                    context.resolveThemeAttrData(R.attr.colorForegroundSecondary)
                } else {
                    ContextCompat.getColor(context, R.color.white)
                }
            } else {
                context.resolveThemeAttrData(R.attr.colorActionElementPrimary)
            }
        } else {
            context.resolveThemeAttrData(R.attr.colorForegroundSecondary)
        }

        if (icon.isEmpty()) {
            holder.icon.visibility = View.GONE
        } else if (isHexColor(icon)) {
            holder.icon.visibility = View.VISIBLE
            // Use icon address as color code
            val params = holder.icon.layoutParams
            params.width = 12.dpToPx(context)
            params.height = 12.dpToPx(context)
            holder.icon.layoutParams = params
            ViewCompat.setBackground(
                holder.icon,
                ResourcesCompat.getDrawable(context.resources, R.drawable.view_color_background2, null)
            )
            val gd = holder.icon.background as GradientDrawable
            gd.setColor(parseHexColor(item.icon))
            gd.setStroke(2, ContextCompat.getColor(context, R.color.shadow))
            // Clearing the image lets the tinted swatch background show.
            holder.icon.setImageDrawable(null)
        } else {
            // A recycled holder of a colour tag gets back the layout's 20dp icon size and no swatch.
            val params = holder.icon.layoutParams
            params.width = 20.dpToPx(context)
            params.height = 20.dpToPx(context)
            holder.icon.layoutParams = params
            ViewCompat.setBackground(holder.icon, null)
            val target: Target = ImageTarget(holder)
            targets[holder] = target

            // load image to target
            holder.icon.visibility = View.GONE
            // Tints the loaded image with the same colour as the name text.
            holder.icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            ApiClient.getImageCache(context).load(item.icon).into(target)
        }

        holder.name.text = item.name
        holder.name.setTextColor(color)

        if (showArrow && item.hasChild) {
            holder.arrow.visibility = View.VISIBLE
            holder.arrow.setTextColor(color)
        } else {
            holder.arrow.visibility = View.GONE
        }

        // The position is captured at bind time, so it stays correct only while items don't shift
        // without a rebind.
        holder.layout.setOnClickListener { onItemClick(this, position, it) }

        // Selected rows get 4px of elevation; all others get none.
        ViewCompat.setElevation(holder.layout, if (item.selected) 4f else 0f)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder =
        TagViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_tag_item, parent, false)
        )

    override fun getItemCount(): Int = items.size

    private fun onItemClick(adapter: TagAdapter, position: Int, view: View?) {
        // Clicking an already selected row does nothing, and a null listener makes every click a
        // no-op.
        if (!adapter.items[position].selected) {
            adapter.listener?.invoke(position)
        }
    }
}
