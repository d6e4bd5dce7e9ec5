/*
 * Holds native ads in two thread-safe lists: loadedAds are waiting to be shown, and takenAds have
 * been handed out for display. Counts and placement lookups see only loaded ads.
 */
package ads.nativecache

import java.util.concurrent.CopyOnWriteArrayList

object NativeAdCache {

    val loadedAds = CopyOnWriteArrayList<CachedNativeAd>()
    val takenAds = CopyOnWriteArrayList<CachedNativeAd>()

    fun addAd(nativeAd: CachedNativeAd) {
        loadedAds.add(nativeAd)
    }

    /**
     * Moves the match from loadedAds to takenAds; an unknown or already taken id returns null and
     * changes nothing.
     */
    fun takeAd(adId: String): CachedNativeAd? {
        return loadedAds.findLast { it.adId == adId }?.also {
            loadedAds.remove(it)
            takenAds.add(it)
        }
    }

    fun findLoadedAd(adId: String): CachedNativeAd? {
        return loadedAds.firstOrNull { it.adId == adId }
    }

    fun findTakenAd(adId: String): CachedNativeAd? {
        return takenAds.firstOrNull { it.adId == adId }
    }

    fun findByPlacement(placement: String): List<CachedNativeAd> {
        return loadedAds.filter { it.placement == placement }
    }

    fun countAds(placement: String, slotId: String): Int {
        return loadedAds.filter { it.placement == placement && it.slotId == slotId }.size
    }

}
