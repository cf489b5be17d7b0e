package expo.modules.digiraksha

/**
 * Data class describing a single listed item.
 *
 * @property id         Numeric id of the item
 * @property uri        Content URI of the item
 * @property size       Size in bytes
 * @property date       Date value of the item
 * @property name       Display name
 * @property isVideo    Whether the item is a video
 * @property key        Key identifying the item
 */
data class Item(
    val id: Long,
    val uri: String,
    val size: Long,
    val date: Long,
    val name: String,
    val isVideo: Boolean,
    val key: String
)
