/*
 * Sorts maps by lowercased "label"; a missing or non-String label counts as empty and sorts first.
 */
package expo.modules.digiraksha

import java.util.Comparator

internal class LabelComparator4<T> : Comparator<T> {
  override fun compare(a: T, b: T): Int = compareValues(
    ((a as Map<*,*>)["label"] as? String)?.lowercase() ?: "", ((b as Map<*,*>)["label"] as? String)?.lowercase() ?: "")
}
