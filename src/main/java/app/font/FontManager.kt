/*
 * Every style is derived from one cached typeface, and every alias below resolves to regular or
 * bold. Changing the asset or the bold rule therefore changes every font the app uses.
 */
package app.font

import android.content.Context
import android.graphics.Typeface

/**
 * The app's typefaces, read once from assets/fonts/IranSans.ttf; bold and medium are its bold
 * style, and the icon glyphs come from the same file.
 */
object FontManager {
    /**
     * Stays null until the first call to regular; after that the same instance is returned.
     */
    private var typeface: Typeface? = null

    fun regular(context: Context): Typeface =
        typeface ?: Typeface.createFromAsset(context.assets, "fonts/IranSans.ttf").also { typeface = it }

    /**
     * Builds a bold Typeface from the cached regular one on each call; the result is not stored
     * here.
     */
    fun bold(context: Context): Typeface = Typeface.create(regular(context), Typeface.BOLD)
    fun medium(context: Context): Typeface = bold(context)
    /**
     * The icon glyphs use the regular face itself, so they need no separate file.
     */
    fun obranor(context: Context): Typeface = regular(context)

    fun getTypeface(context: Context) = regular(context)
    fun load(context: Context) = regular(context)
    fun loadRegular(context: Context) = regular(context)
    fun getRegularTypeface(context: Context) = regular(context)
    fun primaryFont(context: Context) = regular(context)
    fun loadBold(context: Context) = bold(context)
    fun getBoldTypeface(context: Context) = bold(context)
    fun getIconTypeface(context: Context) = obranor(context)

    val typefaceLoader = TypefaceLoader

    object TypefaceLoader {
        fun getTypeface(context: Context) = regular(context)
        fun load(context: Context) = regular(context)
        fun getAltTypeface(context: Context) = obranor(context)
    }
}
