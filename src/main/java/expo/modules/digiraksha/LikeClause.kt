package expo.modules.digiraksha

/**
 * Maps a search term to a case-insensitive SQL LIKE clause on the
 * `_display_name` column:
 * `LOWER(_display_name) LIKE ?`
 * The term itself is not inserted; it is bound to the `?` placeholder.
 */
internal object LikeClause : (String) -> CharSequence {
    /**
     * The argument is ignored; bind the lowercased term to the placeholder.
     */
    override fun invoke(it: String): CharSequence = "LOWER(_display_name) LIKE ?"
}
