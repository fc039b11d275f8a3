package app.common

class IconResolver {
    companion object {
        // drawable resource id for each address type
        fun getIconResId(type: Int): Int {
            return when (type) {
                -1, 0 -> 2131230878
                5 -> 2131230880
                6 -> 2131230879
                7 -> 2131230873
                8 -> 2131230876
                15 -> 2131230877
                16 -> 2131230875
                504 -> 2131230874
                else -> 2131230872
            }
        }
    }
}
