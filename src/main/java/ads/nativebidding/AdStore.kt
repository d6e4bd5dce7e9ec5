package ads.nativebidding

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The loaded ads not yet taken (readyAds), and those taken by renderAd and kept until destroyAd
 * (pendingAds).
 */
class AdStore private constructor() {
    /**
     * Copy-on-write lists let readers iterate without ConcurrentModificationException while
     * another thread adds.
     */
    val readyAds = CopyOnWriteArrayList<BiddingAd>()
    val pendingAds = CopyOnWriteArrayList<BiddingAd>()

    fun addAd(ad: BiddingAd) {
        readyAds.add(ad)
    }

    /**
     * Only ready ads count; taken ones are no longer in readyAds.
     */
    fun countLoaded(placement: String, unitId: String): Int {
        return readyAds.count { it.placement == placement && it.unitId == unitId }
    }

    /**
     * A copy, so changing it leaves the store as it was.
     */
    fun adsFor(placement: String): MutableList<BiddingAd> {
        return readyAds.filter { it.placement == placement }.toMutableList()
    }

    fun findReadyAd(adId: String): BiddingAd? {
        return readyAds.firstOrNull { it.adId == adId }
    }

    fun findPendingAd(adId: String): BiddingAd? {
        return pendingAds.firstOrNull { it.adId == adId }
    }

    /**
     * Moves a ready ad to pendingAds, so it no longer counts toward the cache limit.
     */
    fun takeAd(adId: String): BiddingAd? {
        // Between remove and add, a concurrent reader finds the ad in neither list.
        return findReadyAd(adId)?.also {
            readyAds.remove(it)
            pendingAds.add(it)
        }
    }

    companion object {
        private val instance = AdStore()

        fun getInstance(): AdStore = instance
    }
}
