/*
 * Holds one tag row's data. Equality and hash cover all six fields, including the mutable selected
 * flag, so toggling selected changes both. That matters while an instance sits in a hashed
 * collection.
 */
package app.tags

class TagItem(
    val id: Int,
    val icon: String,
    val name: String,
    var selected: Boolean,
    val hasChild: Boolean,
    val slug: String? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is TagItem)
            return false

        if (id != other.id)
            return false
        if (icon != other.icon)
            return false
        if (name != other.name)
            return false
        if (selected != other.selected)
            return false
        if (hasChild != other.hasChild)
            return false
        if (slug != other.slug)
            return false

        return true
    }

    override fun hashCode(): Int {
        var value = id
        value = 31 * value + icon.hashCode()
        value = 31 * value + name.hashCode()
        value = 31 * value + if (selected) 1 else 0
        value = 31 * value + if (hasChild) 1 else 0
        // Fields are folded in declaration order with multiplier 31; a null slug adds 0.
        value = 31 * value + (slug?.hashCode() ?: 0)
        return value
    }

    override fun toString(): String =
        "MTagItem(id=$id, icon=$icon, name=$name, selected=$selected, hasChild=$hasChild, slug=$slug)"
}
