package expo.modules.digiraksha

import java.util.Comparator

internal class DateItemComparator15<T> : Comparator<T> {
  /**
   * Ascending by date; both items must be Item.
   */
  override fun compare(a: T, b: T): Int = compareValues((a as Item).date, (b as Item).date)
}
