/*
 * Sorts map entries by their Long value, largest first; passing b before a reverses the natural
 * order.
 */
package expo.modules.digiraksha

import java.util.Comparator

internal class DescendingLongEntryComparator107b<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues((b as Map.Entry<*,*>).value as Long, (a as Map.Entry<*,*>).value as Long)
}
