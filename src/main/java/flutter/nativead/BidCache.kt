package flutter.nativead

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The loaded bid ads, and those taken out of them to be shown.
 */
object BidCache {
    private val loadedAds = CopyOnWriteArrayList<BidAd>()
    private val shownAds = CopyOnWriteArrayList<BidAd>()

    /**
     * The live lists, not copies: a caller's change changes the cache.
     */
    fun bidAds(): MutableList<BidAd> = loadedAds

    fun nativeAds(): MutableList<BidAd> = shownAds

    fun addAd(ad: BidAd) {
        loadedAds.add(ad)
    }

    fun countLoaded(placement: String, placementId: String, unitId: String): Int {
        return loadedAds.count { it.placement == placement && it.placementId == placementId && it.unitId == unitId }
    }

    /**
     * A copy of the loaded ads for the placement.
     */
    fun getBidList(placement: String): List<BidAd> {
        return loadedAds.filter { it.placement == placement }
    }

    fun findBidAd(adId: String): BidAd? {
        return loadedAds.firstOrNull { it.adId == adId }
    }

    fun findNativeAd(adId: String): BidAd? {
        return shownAds.firstOrNull { it.adId == adId }
    }

    /**
     * Takes a loaded ad out to be shown, so it no longer counts toward the cache limit.
     */
    fun findAd(adId: String): BidAd? {
        // Between remove and add, a concurrent reader finds the ad in neither list.
        return findBidAd(adId)?.also {
            loadedAds.remove(it)
            shownAds.add(it)
        }
    }
}
