package expo.modules.digiraksha

import android.net.VpnService
import android.system.StructPollfd
import android.util.Log
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * DnsProxy — Lightweight in-process DNS proxy for the VPN tunnel.
 *
 * How it works:
 *  1. The TUN fd is read in a dedicated thread.
 *  2. Each IPv4 UDP packet to port 53 is parsed as a DNS query.
 *     - If the domain is in the blocklist → respond NXDOMAIN immediately.
 *     - If NOT blocked → forward via a protected socket to real DNS, return reply.
 *  3. Reply packets are written back to the TUN fd from [PROXY_IP] to the querying app.
 *
 * Only DNS queries are handled; all other packets are ignored.
 */
class DnsProxy(
    private val fd: FileDescriptor,
    private val vpnService: VpnService,
    private val upstreamDns: String,
    @Volatile var blockAds:      Boolean,
    @Volatile var blockAdult:    Boolean,
    @Volatile var blockTrackers: Boolean = false,
    @Volatile var cats:          AdBlockLists.CategoryFilter = AdBlockLists.CategoryFilter()
) {
    companion object {
        private const val TAG  = "DigiRakshaDNS"
        val PROXY_IP: ByteArray = byteArrayOf(10, 111, 0, 53)
        private const val DNS_PORT   = 53
        private const val UPSTREAM_MS = 3000

        val adsBlocked     = AtomicInteger(0)
        val sitesBlocked   = AtomicInteger(0)
        val trackersBlocked = AtomicInteger(0)

        /** Blocked tracker lookups per tracker company. */
        val trackerCompanyHits = java.util.concurrent.ConcurrentHashMap<String, AtomicInteger>()
    }

    @Volatile private var active = false
    private var readerThread: Thread? = null
    private val pool = Executors.newCachedThreadPool()
    private val fout by lazy { FileOutputStream(fd) }

    // ─── Lifecycle ─────────────────────────────────────────────────────────────

    fun start() {
        active = true
        // Wrap entire thread body in a `Throwable` catch so that NO exception
        // (including RuntimeException, Error, or platform throwable) can escape
        // and take down the main app process. DnsProxy is best-effort.
        readerThread = Thread({
            try {
                val buf  = ByteArray(4096)
                // Use poll() with a 1-second timeout instead of blocking Os.read().
                // This lets the thread check `active` regularly and exit cleanly.
                val pfds = arrayOf(StructPollfd().apply {
                    fd     = this@DnsProxy.fd
                    events = android.system.OsConstants.POLLIN.toShort()
                })
                while (active) {
                    try {
                        val ready = android.system.Os.poll(pfds, 1000)
                        if (ready <= 0) continue  // timeout — recheck active
                        if ((pfds[0].revents.toInt() and android.system.OsConstants.POLLIN) == 0) continue
                        val n = android.system.Os.read(fd, buf, 0, buf.size)
                        if (n > 0) processPacket(buf.copyOf(n))
                        else if (n < 0) break  // EOF / fd closed
                    } catch (_: InterruptedException) {
                        break
                    } catch (e: android.system.ErrnoException) {
                        if (e.errno == android.system.OsConstants.EINTR) continue
                        if (active) Thread.sleep(50) else break
                    } catch (_: Exception) {
                        if (active) Thread.sleep(50) else break
                    }
                }
            } catch (_: Throwable) {
                // Absolute last resort — never propagate to the process
                Log.e(TAG, "reader thread fatal — suppressed to protect app process")
            }
        }, "digs-dns-proxy").also { it.isDaemon = true; it.start() }
    }

    /**
     * Stop the proxy: the reader thread exits at its next poll timeout,
     * pending upstream lookups are cancelled and the reader is interrupted.
     */
    fun stop() {
        active = false
        pool.shutdownNow()
        readerThread?.interrupt()
    }

    // ─── Packet processing ─────────────────────────────────────────────────────

    private fun processPacket(pkt: ByteArray) {
        // 28 bytes is the smallest IPv4 header (20) plus the UDP header (8); shorter packets
        // cannot carry a DNS query.
        if (pkt.size < 28) return

        // IHL counts 32-bit words, so a first byte of 0x45 gives 5 * 4 = 20 bytes, and IP options
        // move the UDP header further in.
        val ihl = (pkt[0].toInt() and 0x0F) * 4
        if ((pkt[0].toInt() and 0xF0) != 0x40) return  // IPv4 only
        if ((pkt[9].toInt() and 0xFF) != 17) return      // UDP only
        if (pkt.size < ihl + 8) return
        // The UDP destination port sits 2 bytes into the UDP header, and the source port (read
        // below) sits at its start.
        if (getU16(pkt, ihl + 2) != DNS_PORT) return     // dst port 53 only

        // Bytes 12..15 are the IPv4 source, which is the querying app's address and becomes the
        // destination of the reply.
        val srcIp   = pkt.copyOfRange(12, 16)
        val srcPort = getU16(pkt, ihl)
        val dnsOff  = ihl + 8
        if (dnsOff >= pkt.size) return
        val dns     = pkt.copyOfRange(dnsOff, pkt.size)
        if (dns.size < 12) return

        val domain = parseDomain(dns) ?: return
        Log.v(TAG, "DNS → $domain")

        val reason = AdBlockLists.blockReason(domain, blockAds, blockAdult, cats, blockTrackers)
        if (reason != AdBlockLists.BlockReason.NONE) {
            Log.d(TAG, "BLOCK[$reason] $domain")
            when (reason) {
                AdBlockLists.BlockReason.AD      -> adsBlocked.incrementAndGet()
                AdBlockLists.BlockReason.TRACKER -> {
                    trackersBlocked.incrementAndGet()
                    val company = AdBlockLists.trackerCompany(domain)
                    // Each company gets its counter once through computeIfAbsent, so concurrent
                    // first hits share one AtomicInteger.
                    trackerCompanyHits.computeIfAbsent(company) { AtomicInteger(0) }.incrementAndGet()
                }
                AdBlockLists.BlockReason.WEBSITE -> sitesBlocked.incrementAndGet()
                else                             -> { }
            }
            val total = adsBlocked.get() + sitesBlocked.get() + trackersBlocked.get()
            // Stats are flushed every 50 blocked lookups in total, counted after this lookup's
            // increment.
            if (total % 50 == 0) (vpnService as? DigiRakshaVpnService)?.flushDnsStats()
            // Synchronous NXDOMAIN — runs on reader thread, writes to TUN fd
            writeBack(srcIp, srcPort, nxdomain(dns))
        } else {
            // Forward to real DNS via protected socket; execute on pool to avoid
            // blocking the reader thread while waiting for upstream reply.
            val dnsCopy = dns.copyOf()
            // After stop(), pending and running lookups are dropped, and the app gets no reply for
            // them.
            pool.execute {
                val reply = forwardUpstream(dnsCopy) ?: return@execute
                writeBack(srcIp, srcPort, reply)
            }
        }
    }

    // ─── DNS parsing ───────────────────────────────────────────────────────────

    private fun parseDomain(dns: ByteArray): String? {
        return try {
            val parts = mutableListOf<String>()
            // The question starts right after the fixed 12-byte header, as length-prefixed labels
            // ending in a zero byte.
            var pos = 12
            while (pos < dns.size) {
                val len = dns[pos].toInt() and 0xFF
                if (len == 0) break
                // Labels hold at most 63 bytes, so a larger value (such as a 0xC0 compression
                // pointer) makes the name unparseable.
                if (len > 63) return null
                if (pos + 1 + len > dns.size) return null
                parts.add(String(dns, pos + 1, len, Charsets.US_ASCII))
                pos += 1 + len
            }
            // Lowercasing lets blocklist matching ignore the case the app used.
            if (parts.isEmpty()) null else parts.joinToString(".").lowercase()
        } catch (_: Exception) {
            null
        }
    }

    /** NXDOMAIN = QR, RD and RA bits set + RCODE 3 = 0x8183 */
    private fun nxdomain(query: ByteArray): ByteArray {
        // The copy keeps the ID, QDCOUNT and question, so the app can match the reply to its
        // query.
        val r = query.copyOf()
        r[2] = 0x81.toByte()   // QR=1 RD=1
        r[3] = 0x83.toByte()   // RA=1 RCODE=3
        r[6] = 0; r[7] = 0    // ANCOUNT=0
        r[8] = 0; r[9] = 0    // NSCOUNT=0
        r[10] = 0; r[11] = 0  // ARCOUNT=0
        return r
    }

    // ─── Upstream forwarding ───────────────────────────────────────────────────

    private fun forwardUpstream(query: ByteArray): ByteArray? {
        // The socket is closed in the finally block on every path, including send or timeout
        // failures.
        val socket = DatagramSocket()
        return try {
            // protect() exempts this socket from the VPN; without it the upstream query would be
            // routed back into the TUN.
            vpnService.protect(socket)
            socket.soTimeout = UPSTREAM_MS
            val upstream = InetAddress.getByName(upstreamDns)
            socket.connect(upstream, DNS_PORT)
            socket.send(DatagramPacket(query, query.size, upstream, DNS_PORT))

            val buf = ByteArray(4096)
            val pkt = DatagramPacket(buf, buf.size)
            // If no reply arrives within UPSTREAM_MS the receive throws, the result is null, and
            // the query is dropped.
            socket.receive(pkt)
            val reply = buf.copyOf(pkt.length)

            // Validate: same transaction ID + QR bit set
            if (reply.size < 12) return null
            // The reply must echo the query's 16-bit transaction ID, or it is discarded.
            if (reply[0] != query[0] || reply[1] != query[1]) return null
            if ((reply[2].toInt() and 0x80) == 0) return null
            reply
        } catch (_: Exception) {
            null
        } finally {
            socket.close()
        }
    }

    // ─── Write response back to TUN as a raw IP+UDP packet ────────────────────

    private fun writeBack(dstIp: ByteArray, dstPort: Int, dns: ByteArray) {
        try {
            // For example, a 40-byte DNS payload gives 20 + 8 + 40 = 68 bytes in total and a UDP
            // length of 48.
            val totalLen = 20 + 8 + dns.size
            val buf = ByteBuffer.allocate(totalLen).order(ByteOrder.BIG_ENDIAN)

            // ── IPv4 header ──────────────────────────────────────────────────
            buf.put(0x45.toByte())          // version=4, IHL=5 (20 bytes)
            buf.put(0.toByte())             // DSCP/ECN
            buf.putShort(totalLen.toShort()) // total length
            buf.putShort(0)                 // identification
            buf.putShort(0x4000.toShort())  // DF (don't fragment) flag
            buf.put(64.toByte())            // TTL
            buf.put(17.toByte())            // protocol UDP
            buf.putShort(0)                 // checksum placeholder
            buf.put(PROXY_IP)               // src = our DNS proxy IP
            buf.put(dstIp)                  // dst = app IP

            // Compute and fill IPv4 checksum
            // The checksum covers only the 20 header bytes and is written at offset 10 with an
            // absolute put, so the buffer position stays after the destination address.
            buf.putShort(10, ipChecksum(buf.array(), 0, 20).toShort())

            // ── UDP header ───────────────────────────────────────────────────
            buf.putShort(DNS_PORT.toShort()) // src port = 53
            buf.putShort(dstPort.toShort())  // dst port = original src port
            buf.putShort((8 + dns.size).toShort())
            buf.putShort(0)                 // UDP checksum (optional for IPv4)

            // ── Payload ──────────────────────────────────────────────────────
            buf.put(dns)

            // The reader thread and pool threads all write here; the lock keeps each packet as one
            // uninterrupted write.
            synchronized(fout) { fout.write(buf.array()) }
        } catch (e: Exception) {
            Log.e(TAG, "writeBack: ${e.message}")
        }
    }

    // ─── Utils ─────────────────────────────────────────────────────────────────

    private fun getU16(b: ByteArray, o: Int) =
        ((b[o].toInt() and 0xFF) shl 8) or (b[o + 1].toInt() and 0xFF)

    /**
     * This is the one's-complement sum of 16-bit words. For example, a sum of 0x12345 folds to
     * 0x2346, and the result is its inverse, 0xDCB9.
     */
    private fun ipChecksum(b: ByteArray, o: Int, len: Int): Int {
        var sum = 0
        var i = o
        // A trailing odd byte would be skipped; callers pass the even length 20.
        while (i < o + len - 1) {
            sum += ((b[i].toInt() and 0xFF) shl 8) or (b[i + 1].toInt() and 0xFF)
            i += 2
        }
        // Carries are folded back in until the sum fits in 16 bits.
        while (sum ushr 16 != 0) sum = (sum and 0xFFFF) + (sum ushr 16)
        return sum.inv() and 0xFFFF
    }
}
