/*
 * Sorts maps by their Long "total" entry, largest first; a boxed Int total fails the cast.
 */
package expo.modules.digiraksha

import java.util.Comparator

internal class DescendingTotalComparator74<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((b as Map<*,*>)["total"] as Long, (a as Map<*,*>)["total"] as Long)
}
