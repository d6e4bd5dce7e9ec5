package bridge

/**
 * Receives the ad events of NativeAdManager; the library's caller hands it in through setListener.
 */
interface BidEventCallback {
    /**
     * params carries keys such as placement, unitId and adId, depending on methodName.
     */
    fun onEvent(methodName: String, params: MutableMap<String, Any>)
}
