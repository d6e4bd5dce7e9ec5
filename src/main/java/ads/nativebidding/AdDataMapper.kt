/*
 * Turns AppLovin MAX ad objects into string-keyed maps that NativeAdManager.sendEvent passes on as
 * event payloads. adToMap and maxAdToMap build the same keys in the same order. The first fills
 * placement and adId from a BiddingAd, and the second leaves them empty. Both nest the map from
 * waterfallToMap, which in turn nests one map per network response. Empty or null creative and DSP
 * names become empty strings. The class also holds the debug-gated logger that the bidding code
 * shares.
 */
package ads.nativebidding

import android.text.TextUtils
import android.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxNetworkResponseInfo
import java.util.HashMap
import java.util.LinkedHashMap

class AdDataMapper {
    /**
     * Returns an empty map when waterfall is null. Otherwise it copies the name, test name and
     * latency, plus one map per network response in the SDK's order.
     */
    fun waterfallToMap(waterfall: MaxAdWaterfallInfo?): MutableMap<String, Any> {
        val data = HashMap<String, Any>()
        waterfall?.let {
            data["name"] = waterfall.name
            data["testName"] = waterfall.testName
            data["networkResponses"] =
                waterfall.networkResponses.map { networkResponseToMap(it) }.toList()
            data["latencyMillis"] = waterfall.latencyMillis
        }
        return data
    }

    /**
     * LinkedHashMap keeps keys in insertion order: adLoadState, the optional mediatedNetwork,
     * credentials, the optional error, then latencyMillis. The load state is sent as its enum
     * ordinal number, not its name.
     */
    private fun networkResponseToMap(res: MaxNetworkResponseInfo): MutableMap<String, Any> {
        val data = LinkedHashMap<String, Any>()

        data["adLoadState"] = res.adLoadState.ordinal
        val mediatedNetwork = res.mediatedNetwork
        mediatedNetwork?.let {
            val mediatedNetworkMap = HashMap<String, Any>(4)
            mediatedNetworkMap["name"] = mediatedNetwork.name
            mediatedNetworkMap["adapterClassName"] = mediatedNetwork.adapterClassName
            mediatedNetworkMap["adapterVersion"] = mediatedNetwork.adapterVersion
            mediatedNetworkMap["sdkVersion"] = mediatedNetwork.sdkVersion
            data["mediatedNetwork"] = mediatedNetworkMap
        }
        val credentials = res.credentials
        val credentialsMap = HashMap<String, String>()
        // Only String credential values are copied and any other value type is dropped. With no
        // credentials the key still holds an empty map rather than being missing.
        for (credentialKey in credentials.keySet()) {
            val credential: Any? = credentials[credentialKey]
            if (credential is String) {
                credentialsMap[credentialKey] = credential
            }
        }

        data["credentials"] = credentialsMap

        // The error key is present only when this response carries an error.
        res.error?.let {
            data["error"] = mutableMapOf<String, Any>(
                "message" to it.message,
                "code" to it.code
            )
        }
        data["latencyMillis"] = res.latencyMillis
        return data
    }

    fun maxAdToMap(maxAd: MaxAd): MutableMap<String, Any> {
        val data = LinkedHashMap<String, Any>()
        data["unitId"] = maxAd.adUnitId
        data["creativeId"] = if (!TextUtils.isEmpty(maxAd.creativeId)) maxAd.creativeId else ""
        data["networkName"] = maxAd.networkName
        // There is no BiddingAd here, so placement and adId stay empty. sendEvent later overwrites
        // placement with the loader's placement.
        data["placement"] = ""
        data["revenue"] = maxAd.revenue
        data["revenuePrecision"] = maxAd.revenuePrecision
        data["dspName"] = if (!TextUtils.isEmpty(maxAd.dspName)) maxAd.dspName else ""
        data["waterfall"] = waterfallToMap(maxAd.waterfall)

        data["adId"] = ""
        return data
    }

    fun adToMap(ad: BiddingAd): MutableMap<String, Any> {
        val data = LinkedHashMap<String, Any>()
        data["unitId"] = ad.maxAd.adUnitId
        data["creativeId"] =
            if (!TextUtils.isEmpty(ad.maxAd.creativeId)) ad.maxAd.creativeId else ""
        data["networkName"] = ad.maxAd.networkName
        // A null or empty placement becomes an empty string, the same as creativeId and dspName.
        data["placement"] = if (!TextUtils.isEmpty(ad.placement)) ad.placement else ""
        data["revenue"] = ad.maxAd.revenue
        data["revenuePrecision"] = ad.maxAd.revenuePrecision
        data["dspName"] = if (!TextUtils.isEmpty(ad.maxAd.dspName)) ad.maxAd.dspName else ""
        data["waterfall"] = waterfallToMap(ad.maxAd.waterfall)
        data["adId"] = ad.adId
        return data
    }


    /**
     * Writes only when the manager's debug flag, set in init, is on. Each call goes through
     * NativeAdManager.getInstance(), which creates the manager on first use.
     */
    fun log(message: String) {
        if (NativeAdManager.getInstance().isDebugEnabled()) {
            Log.d("MaxBidding", "[MaxBidding] $message")
        }
    }


    companion object {
        /**
         * Eagerly created shared mapper; it holds no state of its own.
         */
        val instance: AdDataMapper = AdDataMapper()
    }
}
