/*
 * Tests the VPN service and its DnsProxy against a simulated tun. Packets written to
 * TunShadows.toTun reach the proxy, and its replies are read back from fromTun. Raw IPv4/UDP DNS
 * queries are built by hand and replies are checked byte by byte. The proxy counters are static,
 * so tests set them before counting and tearDown resets the shared static state. Other cases cover
 * flushing stats at 50 blocks, stopping, a failed establish, forwarding to a local resolver, and
 * merging stats by day.
 */
package expo.modules.digiraksha

import android.content.Context
import android.content.Intent
import android.net.VpnService
import expo.modules.kotlin.AppContext
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService
import java.io.DataInputStream
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunShadows.Builder::class, TunShadows.Service::class, TunShadows.TunOs::class])
class DigiRakshaVpnServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("digiraksha_guard", Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        // A failed test may leave the filter running; the next test starts from a stopped one.
        DigiRakshaVpnService.activeProxy?.stop()
        DigiRakshaVpnService.running = false
        // tunUp = false makes establish fail. Only the failure test sets it.
        TunShadows.tunUp = true
        ShadowVpnService.setPrepareResult(null)
    }

    @Test
    fun blockedQueriesGetNxdomainOnTheTunCountedAndFlushedEvery50() {
        // An earlier crash log is stored before the start. getVpnError answers null later, so
        // after this start no error is reported.
        prefs.edit().putString("vpn_crash_log", "SecurityException: an earlier start").commit()
        val vpn = Robolectric.buildService(DigiRakshaVpnService::class.java, Intent()).create().startCommand(0, 1)
        assertEquals(true, RunningFunction28()(emptyArray()))
        // The counters are static. Starting ads at 48 means the next two blocks reach 50.
        DnsProxy.adsBlocked.set(48); DnsProxy.sitesBlocked.set(0); DnsProxy.trackersBlocked.set(0)

        write(query(0x1234, "ads.doubleclick.net", srcPort = 40001))
        val reply = readPacket()
        // The reply's source and destination addresses are the query's, swapped.
        assertArrayEquals(byteArrayOf(10, 111, 0, 53), reply.copyOfRange(12, 16))
        assertArrayEquals(byteArrayOf(10, 111, 0, 1), reply.copyOfRange(16, 20))
        // The ports are swapped as well: 53 becomes the source and the query's port the
        // destination.
        assertEquals(53, u16(reply, 20))
        assertEquals(40001, u16(reply, 22))
        // The DNS header starts at offset 28 (20 bytes of IPv4 plus 8 of UDP), and its ID repeats
        // the query's ID.
        assertEquals(0x1234, u16(reply, 28))
        // The low four bits of the second flags byte are the DNS rcode. 3 is NXDOMAIN.
        assertEquals(3, reply[31].toInt() and 0x0F)
        // The 16-bit words of the 20-byte IPv4 header, checksum included, fold to 0xFFFF only when
        // the checksum is correct.
        assertEquals(0xFFFF, onesComplementSum(reply, 20))
        // At 49 blocks nothing has been written to preferences yet.
        assertFalse(prefs.contains("dns_ads_blocked"))

        write(query(2, "doubleclick.net"))
        readPacket()
        // The 50th block triggers the flush to preferences.
        assertEquals(50, prefs.getInt("dns_ads_blocked", 0))

        // A category switched on through the module reaches the live proxy.
        val module = DigiRakshaAppsModule().apply { appContext = AppContext(app, null) }
        // The module runs without an activity. The new filter reaches the running proxy without a
        // restart.
        module.definition().call("updateCategoryFilter", """{"gaming":true}""")
        assertEquals(null, module.definition().call("getVpnError"))
        write(query(3, "www.roblox.com"))
        // With gaming on, the gaming host now gets NXDOMAIN and counts as a site block.
        assertEquals(3, readPacket()[31].toInt() and 0x0F)

        vpn.withIntent(Intent().setAction(DigiRakshaVpnService.ACTION_STOP)).startCommand(0, 2)
        assertEquals(false, RunningFunction28()(emptyArray()))
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf)
        // Stopping flushes what is left: the single site block counted since the flush at 50.
        assertEquals(50, prefs.getInt("dns_ads_blocked", 0))
        assertEquals(1, prefs.getInt("dns_sites_blocked", 0))
    }

    @Test
    fun internetBlockedShowsThePausedNotification() {
        // The flag is read when the service starts, so it is stored first.
        prefs.edit().putBoolean("internet_blocked", true).commit()
        val vpn = Robolectric.buildService(DigiRakshaVpnService::class.java, Intent()).create().startCommand(0, 1)
        val title = shadowOf(vpn.get()).lastForegroundNotification.extras.getString("android.title")
        assertEquals("Internet paused by parent", title)
        vpn.destroy()
        assertFalse(DigiRakshaVpnService.running)
    }

    @Test
    fun aFailedEstablishRecordsRevokedOrConflict() {
        TunShadows.tunUp = false
        // With the tun failing and prepare asking for consent, the error starts with REVOKED.
        ShadowVpnService.setPrepareResult(Intent())
        Robolectric.buildService(DigiRakshaVpnService::class.java, Intent()).create().startCommand(0, 1)
        assertTrue(DigiRakshaVpnService.lastError!!.startsWith("REVOKED"))
        ShadowVpnService.setPrepareResult(null)
        // With consent granted and establish still failing, it starts with CONFLICT.
        Robolectric.buildService(DigiRakshaVpnService::class.java, Intent()).create().startCommand(0, 1)
        assertTrue(DigiRakshaVpnService.lastError!!.startsWith("CONFLICT"))
        assertFalse(DigiRakshaVpnService.running)
    }

    @Test
    fun allowedQueriesAreForwardedAndRepliesWithAnotherIdDropped() {
        // The tun is opened directly and the proxy is built without starting the VPN service.
        val tun = TunShadows.open()
        // The resolver listens on loopback port 53 and answers two queries.
        val resolver = DatagramSocket(53, InetAddress.getByName("127.0.0.1"))
        val server = Thread {
            repeat(2) {
                val buf = ByteArray(512)
                val p = DatagramPacket(buf, buf.size)
                resolver.receive(p)
                val answer = buf.copyOf(p.length)
                // Sets the QR bit, which turns the query into a response.
                answer[2] = (answer[2].toInt() or 0x80).toByte()
                // Query 7's ID fits in its low byte, which is changed to 8, so that reply's ID
                // matches no query.
                if (answer[1].toInt() == 7) answer[1] = 8
                resolver.send(DatagramPacket(answer, answer.size, p.socketAddress))
            }
        }.apply { start() }
        val service = Robolectric.buildService(VpnService::class.java).get()
        val proxy = DnsProxy(tun.fileDescriptor, service, "127.0.0.1", blockAds = true, blockAdult = true)
        proxy.start()
        try {
            write(query(7, "example.org"))
            // Gives the mismatched reply time to arrive and be dropped before the second query.
            Thread.sleep(300)
            write(query(9, "example.org"))
            val reply = readPacket()
            assertEquals(9, u16(reply, 28))
            // 0x81 is the QR bit set by the resolver plus the RD bit the query carried.
            assertEquals(0x81, reply[30].toInt() and 0xFF)
        } finally {
            proxy.stop(); resolver.close(); server.join(1000)
        }
    }

    @Test
    fun statsMergeTodayDropOtherDaysAndDrainCompanies() {
        val vpn = Robolectric.buildService(DigiRakshaVpnService::class.java).get()
        // Same yyyyMMdd form as dns_stats_date, so the stored date counts as today.
        val today = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(java.util.Date())
        prefs.edit().putString("dns_stats_date", today).putInt("dns_trackers_blocked", 40)
            .putString("dns_tracker_companies", """{"Mixpanel":3}""").commit()
        DnsProxy.trackersBlocked.set(5)
        DnsProxy.trackerCompanyHits["Mixpanel"] = java.util.concurrent.atomic.AtomicInteger(2)
        vpn.flushDnsStats()
        // Same day: the stored 40 plus the counted 5 gives 45.
        assertEquals(45, prefs.getInt("dns_trackers_blocked", 0))
        // The company counts merge too: 3 stored plus 2 hits gives 5. The hit map is then emptied.
        assertEquals(5, org.json.JSONObject(prefs.getString("dns_tracker_companies", null)!!).getInt("Mixpanel"))
        assertTrue(DnsProxy.trackerCompanyHits.isEmpty())

        // A stored date from another day makes the flush replace the totals instead of adding to
        // them.
        prefs.edit().putString("dns_stats_date", "20000101").commit()
        DnsProxy.trackersBlocked.set(5)
        vpn.flushDnsStats()
        assertEquals(5, prefs.getInt("dns_trackers_blocked", 0))
        // Nothing has been hit since the last drain, so the company map written is empty.
        assertEquals("{}", prefs.getString("dns_tracker_companies", null))
    }

    private fun write(packet: ByteArray) = FileOutputStream(TunShadows.toTun.fileDescriptor).write(packet)

    /**
     * Polls for up to 5 seconds until the 4 bytes holding the IPv4 total length can be read, then
     * reads exactly that many bytes.
     */
    private fun readPacket(): ByteArray {
        val input = FileInputStream(TunShadows.fromTun.fileDescriptor)
        val deadline = System.currentTimeMillis() + 5000
        while (input.available() < 4) {
            check(System.currentTimeMillis() < deadline) { "no packet on the tun" }
            Thread.sleep(10)
        }
        val head = ByteArray(4)
        DataInputStream(input).readFully(head)
        // Bytes 2–3 of the IPv4 header hold the whole packet's length.
        val packet = head.copyOf(u16(head, 2))
        DataInputStream(input).readFully(packet, 4, packet.size - 4)
        return packet
    }

    /**
     * Builds an IPv4/UDP packet to port 53 with both checksums left at 0. Version/IHL is 0x45, TTL
     * is 64 and the protocol is 17 (UDP).
     */
    private fun query(id: Int, name: String, srcPort: Int = 40000): ByteArray {
        // Each label is preceded by its length byte, and a zero byte ends the name. For example,
        // "a.bc" becomes 1,'a',2,'b','c',0.
        val qname = name.split('.').flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() } + 0
        // The header has the ID, flags 0x0100 (recursion desired), one question and no other
        // records. The question ends with type A and class IN.
        val dns = byteArrayOf((id shr 8).toByte(), id.toByte(), 1, 0, 0, 1, 0, 0, 0, 0, 0, 0) +
            qname.toByteArray() + byteArrayOf(0, 1, 0, 1)
        return ByteBuffer.allocate(28 + dns.size)
            .put(byteArrayOf(0x45, 0)).putShort((28 + dns.size).toShort()).putInt(0).put(64).put(17).putShort(0)
            .put(byteArrayOf(10, 111, 0, 1, 10, 111, 0, 53))
            .putShort(srcPort.toShort()).putShort(53).putShort((8 + dns.size).toShort()).putShort(0)
            .put(dns).array()
    }

    /**
     * Big-endian 16-bit read. For example, bytes 0x12, 0x34 give 0x1234.
     */
    private fun u16(b: ByteArray, o: Int) = ((b[o].toInt() and 0xFF) shl 8) or (b[o + 1].toInt() and 0xFF)

    private fun onesComplementSum(b: ByteArray, len: Int): Int {
        var sum = 0
        for (i in 0 until len step 2) sum += u16(b, i)
        // Folds the carries back into the low 16 bits, as the one's-complement sum requires.
        while (sum ushr 16 != 0) sum = (sum and 0xFFFF) + (sum ushr 16)
        return sum
    }
}
