/*
 * Sorts maps by lowercased "label"; a missing or non-String label makes the cast throw instead.
 */
package expo.modules.digiraksha

import java.util.Comparator

internal class LabelComparator62<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues(
    ((a as Map<*,*>)["label"] as String).lowercase(), ((b as Map<*,*>)["label"] as String).lowercase())
}
