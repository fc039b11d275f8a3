/*
 * Describes one slider page by its image link and by flags that select the video or other overlay
 * in SliderAdapter.
 */
package app.slider

data class SliderItem(
    val link: String,
    val isVideo: Boolean = false,
    val isOther: Boolean = false,
    val secondaryLink: String? = null,
)
