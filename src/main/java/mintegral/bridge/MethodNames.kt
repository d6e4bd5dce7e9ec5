/*
 * Groups MintegralBiddingPlugin's Dart method names by ad format. Each ad format has a request…Bid
 * call, a load, a ready check, a show or list, and a destroy. None has an expiry check, unlike the
 * Bigo set.
 */
package mintegral.bridge

/**
 * The method names that each handler of MintegralBiddingPlugin answers.
 */
object MethodNames {
    val initMethodNames = arrayOf("initMintegralSDK")

    val rewardVideoMethodNames = arrayOf(
        "requestRewardBid", "loadRewardAd", "showRewardAd", "isRewardAdReady", "destroyRewardAd"
    )

    val interstitialMethodNames = arrayOf(
        "requestInterstitialBid", "loadInterstitialAd", "showInterstitialAd", "isInterstitialAdReady", "destroyInterstitialAd"
    )

    val splashMethodNames = arrayOf(
        "requestSplashBid", "loadSplashAd", "isSplashAdReady", "showSplashAd", "destroySplashAd"
    )

    val nativeMethodNames = arrayOf(
        "requestNativeBid", "loadNativeAd", "isNativeAdReady", "getNativeAdList", "destroyNativeAd"
    )
}
