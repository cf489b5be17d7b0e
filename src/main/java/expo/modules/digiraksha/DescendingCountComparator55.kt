/*
 * Sorts maps by their Int "count" entry, largest first; a missing count makes the cast throw.
 */
package expo.modules.digiraksha

import java.util.Comparator

internal class DescendingCountComparator55<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((b as Map<*,*>)["count"] as Int, (a as Map<*,*>)["count"] as Int)
}
