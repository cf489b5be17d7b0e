/*
 * Pins the rules of the AdBlockLists lookups. These cover the company label for a tracker host,
 * the reason a host is blocked under each switch and category, and the narrower check used for
 * browser URLs. The calls show blockReason's argument order: host, ads switch, adult switch,
 * category filter, tracker switch. The last two have defaults.
 */
package expo.modules.digiraksha

import expo.modules.digiraksha.AdBlockLists.BlockReason
import expo.modules.digiraksha.AdBlockLists.CategoryFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdBlockListsTest {

    /**
     * Every category switched on. CategoryFilter() with no arguments has every category off.
     */
    private val allCategories = CategoryFilter(true, true, true, true, true)

    @Test
    fun trackerCompanyNamesEachTrackersCompany() {
        // Tracker hosts map to a company label, subdomains included. Any host not found falls back
        // to "Other Trackers".
        assertEquals("Mixpanel", AdBlockLists.trackerCompany("api.mixpanel.com"))
        assertEquals("Snapchat", AdBlockLists.trackerCompany("tr.snapchat.com"))
        assertEquals("Meta / Facebook", AdBlockLists.trackerCompany("graph.facebook.com"))
        assertEquals("Ad Data Broker", AdBlockLists.trackerCompany("bluekai.com"))
        assertEquals("Other Trackers", AdBlockLists.trackerCompany("unknown.example"))
    }

    @Test
    fun blockReasonRules() {
        // Tracker before ad: criteo.com stands in both lists.
        assertEquals(BlockReason.TRACKER, AdBlockLists.blockReason("criteo.com", true, true, allCategories, true))
        // With the tracker switch off, the same host still counts as an ad.
        assertEquals(BlockReason.AD, AdBlockLists.blockReason("criteo.com", true, true, allCategories, false))
        // Each list only while its switch is on.
        assertEquals(BlockReason.NONE, AdBlockLists.blockReason("doubleclick.net", false, true, allCategories, true))
        // An empty filter blocks no category, even with the ads and adult switches on.
        assertEquals(BlockReason.NONE, AdBlockLists.blockReason("roblox.com", true, true, CategoryFilter(), true))
        assertEquals(BlockReason.WEBSITE, AdBlockLists.blockReason("roblox.com", false, false, CategoryFilter(gaming = true)))
        // The adult switch alone blocks an adult host as WEBSITE.
        assertEquals(BlockReason.WEBSITE, AdBlockLists.blockReason("xvideos.com", false, true))
        // A subdomain matches through its parent, a longer name does not.
        assertEquals(BlockReason.AD, AdBlockLists.blockReason("a.b.DoubleClick.net", true, false))
        assertEquals(BlockReason.NONE, AdBlockLists.blockReason("notdoubleclick.net", true, false))
        // Nothing is blocked with every switch off.
        for (host in listOf("doubleclick.net", "mixpanel.com", "xvideos.com", "stake.com", "netflix.com")) {
            assertEquals(BlockReason.NONE, AdBlockLists.blockReason(host, false, false, CategoryFilter(), false))
            // isBlocked agrees with blockReason for each of these hosts.
            assertFalse(AdBlockLists.isBlocked(host, false, false, CategoryFilter(), false))
        }
        // One category in the filter is enough for isBlocked.
        assertTrue(AdBlockLists.isBlocked("netflix.com", false, false, CategoryFilter(streaming = true)))
    }

    @Test
    fun browserUrlsAreCheckedOnlyAgainstAdultGamblingAndViolence() {
        // The scheme may be absent, and subdomains and paths are accepted before matching.
        assertTrue(AdBlockLists.isBrowserUrlBlocked("https://m.xvideos.com/video/1", true, CategoryFilter()))
        assertTrue(AdBlockLists.isBrowserUrlBlocked("xvideos.com/video/1", true, CategoryFilter()))
        // An adult host passes when the adult argument is false.
        assertFalse(AdBlockLists.isBrowserUrlBlocked("xvideos.com", false, CategoryFilter()))
        assertTrue(AdBlockLists.isBrowserUrlBlocked("stake.com", false, CategoryFilter(gambling = true)))
        assertTrue(AdBlockLists.isBrowserUrlBlocked("http://liveleak.com", false, CategoryFilter(violence = true)))
        // Gaming hosts and ad hosts pass the browser check even with every category on.
        assertFalse(AdBlockLists.isBrowserUrlBlocked("https://roblox.com", true, allCategories))
        assertFalse(AdBlockLists.isBrowserUrlBlocked("https://doubleclick.net", true, allCategories))
    }
}
