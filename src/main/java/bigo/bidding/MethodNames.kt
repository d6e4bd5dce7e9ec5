/*
 * Groups the Dart method names of the Bigo plugin by ad format. Every format but init has a load,
 * a ready check, a show or list, and a destroy, and every format but native also has an expiry
 * check.
 */
package bigo.bidding

/**
 * The method names that each handler of BigoBiddingPlugin answers.
 */
object MethodNames {
    val initMethodNames = arrayOf("initBigoSDK")

    val rewardVideoMethodNames = arrayOf(
        "loadRewardAd", "isRewardAdReady", "isRewardAdExpired", "showRewardAd", "destroyRewardAd"
    )

    val interstitialMethodNames = arrayOf(
        "loadInterstitialAd", "isInterstitialAdReady", "isInterstitialAdExpired", "showInterstitialAd", "destroyInterstitialAd"
    )

    val splashMethodNames = arrayOf(
        "loadSplashAd", "isSplashAdReady", "isSplashAdExpired", "showSplashAd", "destroySplashAd"
    )

    /**
     * The ready check here is isNativeReady, not isNativeAdReady.
     */
    val nativeMethodNames = arrayOf("loadNativeAd", "isNativeReady", "getNativeAdList", "destroyNativeAd")
}
