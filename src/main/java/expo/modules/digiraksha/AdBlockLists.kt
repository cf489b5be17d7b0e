package expo.modules.digiraksha

import android.net.Uri

import java.util.Locale

/**
 * Curated domain blocklists.
 *
 * All lists include ALL subdomains automatically.
 * e.g. adding "doubleclick.net" also blocks "ad.doubleclick.net", "td.doubleclick.net".
 *
 * Matching logic:
 * - Exact match first
 * - Then strip one subdomain level at a time and check
 */
object AdBlockLists {

    // ─── Ad Networks & Trackers ────────────────────────────────────────────
    val adDomains = setOf(
        // Google Ads
        "doubleclick.net", "googlesyndication.com", "googleadservices.com",
        "googletagmanager.com", "googletagservices.com",
        "admob.com", "admob.googleapis.com",
        "app-measurement.com",          // Firebase analytics
        "google-analytics.com", "",
        "publisher-event.unityads.unity3d.com",

        // GameAnalytics, AppLovin, ironSource, Vungle, Liftoff
        "ads-gameanalytics.com", "gameanalytics.com",
        "applovin.com", "applvn.com", "",
        "ironsrc.com", "ironsource.mobi", "supersonicads.com", "",
        "vungle.com",
        "liftoff.io",

        // AdColony, Chartboost, Digital Turbine, InMobi, StartApp, Moloco
        "chartboost.com",
        "adcolony.com",
        "digitalturbine.com",
        "inner-active.mobi", "inmobi.com", "inmobicdn.net",
        "startappservice.com", "startappexchange.com", "startapp.com",
        "moloco.com", "adsmoloco.com",

        // MoPub, Pangle/TikTok Ads, Mintegral, Fyber, Heyzap
        "mopub.com",
        "pangle.io", "pangleglobal.com", "byteoversea.com", "",
        "gromore.com", "oceanengine.com", "",
        "verve.com",
        "fyber.com", "heyzap.com", "sponsorpay.com",
        "smaato.net", "smaato.com",
        "mintegral.com", "rayjump.com", "mobvista.com",

        // Appodeal, AppsFlyer (ad attribution), Kochava, Singular, Tenjin
        "appodeal.com", "appodeal.net", "",
        "appsflyer.com",
        "adjust.com",
        "kochava.com",
        "singular.net",
        "tenjin.io", "tenjin.com",
        "branch.io",

        // Flurry (Yahoo), Scorecard Research (comScore)
        "flurry.com",
        "scorecardresearch.com",

        // Facebook/Meta Audience Network & SDK
        "an.facebook.com",
        "graph.facebook.com",

        // Amazon Ads, Index Exchange, Rubicon, PubMatic, OpenX
        "amazon-adsystem.com",
        "casalemedia.com",
        "indexexchange.com",
        "rubiconproject.com",
        "pubmatic.com", "",
        "openx.net", "openx.com",

        // Media.net, Criteo, Taboola, Outbrain
        "media.net",
        "criteo.com", "criteo.net",
        "taboola.com", "outbrain.com", "",

        // Smart AdServer, LoopMe
        "smartadserver.com",
        "loopme.com",

        // Ogury, BidMachine, TopOn, MoPub
        "ogury.com", "bidmachine.io",
        "toponad.com",
        "mopub.com",

        // Common mobile ad endpoints
        "an.yandex.ru",
        "adtilt.com",
        "adtech.com", "moatads.com",
        "sizmek.com", "freewheel.tv",
        "spotxchange.com", "",
        "adgatemedia.com",

        // Apple ads
        "advertising.apple.com", "",

        "buzzvil.com"
    )

    // ─── Adult / Pornography ───────────────────────────────────────────────
    val adultDomains = setOf(
        "pornhub.com", "xvideos.com", "",
        "xhamster.com", "redtube.com", "youporn.com",
        "brazzers.com", "onlyfans.com", "chaturbate.com",
        "stripchat.com", "spankbang.com",
        "", "",
        "adultfriendfinder.com", "livejasmin.com",
        "", "bongacams.com"
    )

    // ─── Gambling / Betting ────────────────────────────────────────────────
    val gamblingDomains = setOf(
        "", "betway.com", "draftkings.com",
        "fanduel.com", "pokerstars.com", "",
        "casumo.com", "leovegas.com", "betfair.com",
        "williamhill.com", "unibet.com", "ladbrokes.com",
        "", "betvictor.com", "betsson.com",
        "", "stake.com", "",
        "mostbet.com", "parimatch.com", "",
        "betway.in", "jeetwin.com", "pure-win.com",
        "", "jungle-rummy.com", ""
    )

    // ─── Violence / Gore / Shocking content ───────────────────────────────
    val violenceDomains = setOf(
        "liveleak.com", "theync.com", "bestgore.com",
        "goregrish.com", "kaotic.com",
        "crazyshit.com", "", "shockinggore.com",
        "rotten.com",
        "traumabase.com", "blowthewhistle.com"
    )

    // ─── Gaming (block for parental mode) ─────────────────────────────────
    val gamingDomains = setOf(
        "store.steampowered.com", "epicgames.com",
        "origin.com", "battle.net", "ubisoft.com",
        "", "rockstargames.com",
        "roblox.com", "minecraft.net",
        "pubgmobile.com", "freefire.garena.com",
        "clashroyale.com", "clashofclans.com",
        "supercell.com", "wildrift.leagueoflegends.com",
        "", "deltaforcepc.io",
        "crazygames.com", "", "miniclip.com",
        "", "addictinggames.com",
        "", "agame.com", "gamejolt.com",
        "", "gamesgames.com", "silvergames.com",
        "coolmathgames.com", "armorgames.com",
        "kongregate.com", "newgrounds.com", ""
    )

    // ─── Shopping ──────────────────────────────────────────────────────────
    val shoppingDomains = setOf(
        "amazon.in", "amazon.com", "flipkart.com",
        "myntra.com", "", "",
        "meesho.com", "shopsy.in", "snapdeal.com",
        "tatacliq.com", "reliance-retail.com", "jiomart.com",
        "bigbasket.com", "blinkit.com", "zepto.com",
        "aliexpress.com", "shein.com",
        "", ""
    )

    // ─── Streaming ─────────────────────────────────────────────────────────
    val streamingDomains = setOf(
        "netflix.com", "primevideo.com", "hotstar.com",
        "jiocinema.com", "sonylivapp.com", "sonyliv.com",
        "", "",
        "",
        "mxplayer.in", "aha.video",
        "erosnow.com", "hungama.com",
        "hoichoi.tv", "discoveryplus.com",
        "altbalaji.com",
        "watcho.com", "chaupal.net",
        "lionsgate.com"
    )

    // ─── Independent Tracker SDKs ──────────────────────────────────────────
    // Checked only when tracker blocking is enabled.
    val trackerDomains = setOf(
        // ── Meta / Facebook SDK tracking ──────────────────────────────────
        "graph.facebook.com",
        "connect.facebook.net",
        "facebook.com",
        "", "", "",
        "liverail.com",
        "instagram.com",

        // ── Google tracking (non-ad) ───────────────────────────────────────
        "google-analytics.com",
        "analytics.google.com",
        "app-measurement.com",
        "firebase-settings.crashlytics.com",
        "firebaselogging.googleapis.com",
        "crashlytics.com",

        // ── TikTok / ByteDance SDK ────────────────────────────────────────
        "analytics.tiktok.com",
        "",
        "",
        "",
        "bdapi.ad.byted.org",

        // ── Twitter / X SDK ───────────────────────────────────────────────
        "analytics.twitter.com",
        "",
        "",
        "",

        // ── Snapchat ──────────────────────────────────────────────────────
        "sc-analytics.appspot.com",
        "tr.snapchat.com",

        // ── Amplitude ─────────────────────────────────────────────────────
        "amplitude.com",
        "api.amplitude.com",
        "cdn.amplitude.com",

        // ── Mixpanel ──────────────────────────────────────────────────────
        "mixpanel.com",
        "api.mixpanel.com",

        // ── Segment ───────────────────────────────────────────────────────
        "segment.com",
        "api.segment.io",
        "",

        // ── Heap Analytics / FullStory ────────────────────────────────────
        "heap.io",
        "heapanalytics.com",
        "fullstory.com",
        "rs.fullstory.com",

        // ── Hotjar ────────────────────────────────────────────────────────
        "hotjar.com",
        "static.hotjar.com",

        // ── CleverTap ─────────────────────────────────────────────────────
        "clevertap.com",
        "",

        // ── AppsFlyer (attribution / tracking) ─────────────────────────────
        "appsflyer.com",
        "t.appsflyer.com",

        // ── Adjust ────────────────────────────────────────────────────────
        "adjust.com",
        "app.adjust.com",

        // ── Branch ────────────────────────────────────────────────────────
        "branch.io",
        "api2.branch.io",

        // ── MoEngage / WebEngage ──────────────────────────────────────────
        "moengage.com",
        "sdk.moengage.com",
        "webengage.com",

        // ── Braze ─────────────────────────────────────────────────────────
        "braze.com",
        "",

        // ── Intercom ──────────────────────────────────────────────────────
        "intercom.io",
        "api.intercom.io",

        // ── Audience / Identity tracking ─────────────────────────────────
        "scorecardresearch.com",        // comScore
        "quantserve.com",               // Quantcast
        "comscore.com",
        "nielsen.com",
        "imrworldwide.com",
        "tapad.com",
        "", "bluekai.com",
        "adsymptotic.com",

        // ── Criteo / ad exchange tracking ─────────────────────────────────
        "criteo.com", "criteo.net",
        "rubiconproject.com", "pubmatic.com", "openx.net"
    )

    // ─── URL patterns for Adult/Gambling/Violence ──────────────────────────
    // Same sets as the corresponding domain lists.
    val adultUrlPatterns = adultDomains

    val gamblingUrlPatterns = gamblingDomains

    val violenceUrlPatterns = violenceDomains

    /**
     * Human-readable tracker company name for notification display.
     * Ordered so more specific host checks come first.
     */
    fun trackerCompany(host: String): String {
        val h = host.lowercase(Locale.ROOT)
        return when {
            h.contains("facebook") || h.contains("instagram") ||
            h == "" || h == "liverail.com"                                -> "Meta / Facebook"
            h.contains("google-analytics") || h.contains("analytics.google") ||
            h.contains("app-measurement")  || h.contains("crashlytics") ||
            h.contains("firebaselogging")                                 -> "Google Analytics"
            h.contains("tiktok") || h.contains("pstatp") ||
            h.contains("byted")                                           -> "TikTok / ByteDance"
            h.contains("twitter") || h == ""                              -> "Twitter / X"
            h.contains("snapchat") || h.contains("sc-analytics")          -> "Snapchat"
            h.contains("amplitude")                                       -> "Amplitude"
            h.contains("mixpanel")                                        -> "Mixpanel"
            h.contains("segment")                                         -> "Segment"
            h.contains("heap")                                            -> "Heap"
            h.contains("fullstory")                                       -> "FullStory"
            h.contains("hotjar")                                          -> "Hotjar"
            h.contains("clevertap") || h == ""                            -> "CleverTap"
            h.contains("appsflyer")                                       -> "AppsFlyer"
            h.contains("adjust.com")                                      -> "Adjust"
            h.contains("branch.io")                                       -> "Branch"
            h.contains("moengage")                                        -> "MoEngage"
            h.contains("webengage")                                       -> "WebEngage"
            h.contains("braze")                                           -> "Braze"
            h.contains("intercom")                                        -> "Intercom"
            h.contains("scorecardresearch") || h.contains("comscore")     -> "comScore"
            h.contains("nielsen") || h.contains("imrworldwide")           -> "Nielsen"
            h.contains("quantserve")                                      -> "Quantcast"
            h.contains("tapad")                                           -> "Ad Data Broker"
            h.contains("bluekai") || h.contains("adsymptotic")            -> "Ad Data Broker"
            h.contains("criteo")                                          -> "Criteo"
            h.contains("rubiconproject") || h.contains("pubmatic") ||
            h.contains("openx")                                           -> "Ad Exchange"
            else                                                          -> "Other Trackers"
        }
    }

    data class CategoryFilter(
        val gambling:  Boolean = false,
        val violence:  Boolean = false,
        val gaming:    Boolean = false,
        val shopping:  Boolean = false,
        val streaming: Boolean = false
    )

    enum class BlockReason {
        NONE,         // not blocked — allow
        AD,           // matched an ad-network domain
        WEBSITE,      // matched adult/gambling/gaming/etc.
        TRACKER       // matched an independent tracker SDK
    }

    /**
     * Check if [host] should be blocked and why.
     *
     * Evaluation order (first hit wins):
     *   1. TRACKER  — only when blockTrackers = true
     *   2. AD       — only when blockAds = true
     *   3. WEBSITE  — adult / gambling / violence / gaming / shopping / streaming
     *   4. NONE     — allow
     */
    fun blockReason(
        host: String,
        blockAds: Boolean,
        blockAdult: Boolean,
        cats: CategoryFilter = CategoryFilter(),
        blockTrackers: Boolean = false
    ): BlockReason {
        val h = host.lowercase().trimEnd(*charArrayOf())

        // 1. Tracker SDKs — highest detection priority
        if (blockTrackers && matches(h, trackerDomains)) return BlockReason.TRACKER

        // 2. Ad networks
        if (blockAds && matches(h, adDomains)) return BlockReason.AD

        // 3. Website categories
        if (blockAdult     && matches(h, adultDomains))     return BlockReason.WEBSITE
        if (cats.gambling  && matches(h, gamblingDomains))  return BlockReason.WEBSITE
        if (cats.violence  && matches(h, violenceDomains))  return BlockReason.WEBSITE
        if (cats.gaming    && matches(h, gamingDomains))    return BlockReason.WEBSITE
        if (cats.shopping  && matches(h, shoppingDomains))  return BlockReason.WEBSITE
        if (cats.streaming && matches(h, streamingDomains)) return BlockReason.WEBSITE

        return BlockReason.NONE
    }

    /**
     * Convenience — returns true if the host should be blocked (any reason).
     * Use blockReason() when you need to differentiate the reason.
     */
    fun isBlocked(
        host: String,
        blockAds: Boolean,
        blockAdult: Boolean,
        cats: CategoryFilter = CategoryFilter(),
        blockTrackers: Boolean = false
    ): Boolean = blockReason(host, blockAds, blockAdult, cats, blockTrackers) != BlockReason.NONE

    /**
     * Check if a full URL should be blocked in the browser.
     * Checks the URL's host (exact and subdomain match) against the adult, gambling and violence lists.
     */
    fun isBrowserUrlBlocked(
        url: String,
        blockAdult: Boolean,
        cats: CategoryFilter
    ): Boolean {
        try {
            val uri = Uri.parse(if (url.startsWith("http")) url else "https://$url")
            val host = uri.host?.lowercase()?.trimEnd(*charArrayOf()) ?: return false

            // Domain check
            if (blockAdult     && matches(host, adultDomains))     return true
            if (cats.gambling  && matches(host, gamblingDomains))  return true
            if (cats.violence  && matches(host, violenceDomains))  return true
        } catch (_: Exception) {}
        return false
    }

    /** Matches host exactly or any parent domain (handles all subdomains). */
    private fun matches(host: String, set: Set<String>): Boolean {
        if (set.contains(host)) return true
        var idx = host.indexOf('.')
        while (idx != -1) {
            val parent = host.substring(idx + 1)
            if (set.contains(parent)) return true
            idx = host.indexOf('.', idx + 1)
        }
        return false
    }
}
