/*
 * Sorts map entries by their Int value, largest first, because b is compared against a.
 */
package expo.modules.digiraksha

import java.util.Comparator

internal class DescendingIntEntryComparator52<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((b as Map.Entry<*,*>).value as Int, (a as Map.Entry<*,*>).value as Int)
}
