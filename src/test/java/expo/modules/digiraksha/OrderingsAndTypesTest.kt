/*
 * Checks a set of small helpers by their visible results: the SQL text a LikeClause renders, the
 * order each comparator gives, and the KType each type provider returns. Each comparator case
 * sorts a two- or three-element list and reads back the first element or the whole order. A change
 * to a comparator's direction, key or value type therefore shows up as a different first element
 * or an exception.
 */
package expo.modules.digiraksha

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import kotlin.reflect.typeOf

class OrderingsAndTypesTest {

    /**
     * Only id and date vary; the other arguments are fixed or built from the id, so items can be
     * followed by id alone.
     */
    private fun item(id: Long, date: Long) = Item(id, "content://media/$id", 1, date, "f$id", false, "k$id")

    @Test
    fun likeClauseBindsTheTermToItsPlaceholder() {
        // The term does not appear in the rendered text, only the placeholder does, so the term
        // must be supplied as a bound argument.
        assertEquals("LOWER(_display_name) LIKE ?", LikeClause("%Cat%").toString())
    }

    @Test
    fun comparatorsOrderAsTheirCommentsSay() {
        // Dates 30, 10 and 20 on ids 1, 2 and 3 sort ascending by date, which gives ids 2, 3, 1.
        assertEquals(listOf(2L, 3L, 1L), listOf(item(1, 30), item(2, 10), item(3, 20)).sortedWith(DateItemComparator15()).map { it.id })
        val counts = listOf(mapOf("count" to 1), mapOf("count" to 5))
        assertEquals(5, counts.sortedWith(DescendingCountComparator55())[0]["count"])
        val totals = listOf(mapOf("total" to 1L), mapOf("total" to 5L))
        assertEquals(5L, totals.sortedWith(DescendingTotalComparator74())[0]["total"])
        // Int totals make this comparator throw ClassCastException where the Long totals above do
        // not, so the values under "total" must be Long.
        assertThrows(ClassCastException::class.java) { listOf(mapOf("total" to 1), mapOf("total" to 2)).sortedWith(DescendingTotalComparator74()) }
        assertEquals("b", mapOf("a" to 1, "b" to 9).entries.sortedWith(DescendingIntEntryComparator52())[0].key)
        val longs = mapOf("a" to 1L, "b" to 9L).entries
        // Both Long entry comparators must put the larger value, 9 under "b", first.
        assertEquals("b", longs.sortedWith(DescendingLongEntryComparator107a())[0].key)
        assertEquals("b", longs.sortedWith(DescendingLongEntryComparator107b())[0].key)

        val labels = listOf(mapOf("label" to "beta"), mapOf("label" to "Alpha"), mapOf<String, Any>())
        // The map with no label sorts ahead of the labelled ones.
        assertEquals(listOf(null, "Alpha", "beta"), labels.sortedWith(LabelComparator4()).map { it["label"] })
        assertEquals(listOf("Alpha", "beta"), labels.take(2).sortedWith(LabelComparator62()).map { it["label"] })
        // This comparator orders labelled maps the same way but throws NullPointerException as
        // soon as one map has no label.
        assertThrows(NullPointerException::class.java) { labels.sortedWith(LabelComparator62()) }
    }

    @Test
    fun typeProvidersGiveTheirTypes() {
        val booleans = listOf(AsyncFunctionBooleanType4, AsyncFunctionBooleanType5, AsyncFunctionBooleanType8,
            AsyncFunctionBooleanType20, FunctionBooleanType11, FunctionBooleanType14, FunctionBooleanType23,
            BooleanKType27, BooleanKType45, BooleanKType47)
        val ints = listOf(AsyncFunctionIntType11, AsyncFunctionIntType14, AsyncFunctionIntType16, AsyncFunctionIntType17,
            FunctionIntType18, FunctionIntType19, FunctionIntType20, IntKType35)
        val strings = listOf(AsyncFunctionStringType2, FunctionStringType1, FunctionStringType21, FunctionStringType25,
            StringKType3, StringKType5, StringKType7, StringKType9, StringKType33, StringKType37, StringKType39,
            StringKType41, StringKType43, StringKType49, StringKType50, StringKType51, StringKType53)
        val lists = listOf(FunctionStringListType12, StringListKType29, StringListKType31)
        // Each provider is called with no arguments and must return a KType equal to typeOf of the
        // listed type.
        booleans.forEach { assertEquals(typeOf<Boolean>(), it()) }
        ints.forEach { assertEquals(typeOf<Int>(), it()) }
        strings.forEach { assertEquals(typeOf<String>(), it()) }
        lists.forEach { assertEquals(typeOf<List<String>>(), it()) }
        assertEquals(typeOf<Double>(), FunctionDoubleType16())
        // typeOf<String?> is not equal to typeOf<String>, so this provider must mark its type as
        // nullable.
        assertEquals(typeOf<String?>(), NullableStringKType54())
    }
}
