package app.billing

import android.content.Context
import android.util.Log
import java.lang.reflect.Proxy
import org.json.JSONObject

/**
 * Logs the in-app purchases that Play Billing reports, each once, reaching the billing library
 * only through reflection, so that nothing happens when the app does not ship it.
 */
object IapAutoLogger {
  private const val TAG = "IapAutoLogger"
  /**
   * Prefix of the Play Billing class names, looked up by name at each call.
   */
  private const val BILLING = "com.android.billingclient.api."
  /**
   * Order ids logged in this process; after a restart a purchase is logged again.
   */
  private val loggedOrders = HashSet<String>()
  /**
   * Set only once build succeeded; until then every call tries to build again.
   */
  private var billingClient: Any? = null

  /**
   * Builds and connects a billing client on the first call, then logs the purchases it finds
   * once connected; later calls query the purchases again, and connect again when the client
   * has lost its connection.
   */
  @Synchronized
  fun startLogging(context: Context) {
    // Returns quietly when the billing library is absent.
    val clientClass = ReflectionUtils.loadClassFromContext(context, BILLING + "BillingClient") ?: return
    val stateClass = ReflectionUtils.loadClassFromContext(context, BILLING + "BillingClientStateListener") ?: return
    billingClient?.let {
      // No purchase list is taken as a lost connection, so the client connects again.
      if (!logPurchases(context, clientClass, it)) {
        connect(context, clientClass, stateClass, it)
      }
      return
    }
    val builderClass = ReflectionUtils.loadClassFromContext(context, BILLING + "BillingClient\$Builder") ?: return
    val updatesClass = ReflectionUtils.loadClassFromContext(context, BILLING + "PurchasesUpdatedListener") ?: return
    // Any step that yields null stops here, leaving billingClient null for the next call to retry.
    var builder = call(clientClass, "newBuilder", null, Context::class.java to context) ?: return
    // Purchase flows are not this logger's: their updates are dropped.
    builder = call(builderClass, "setListener", builder, updatesClass to listener(updatesClass) {}) ?: return
    // Play Billing's build rejects a builder without pending purchases enabled.
    builder = call(builderClass, "enablePendingPurchases", builder) ?: return
    val client = call(builderClass, "build", builder) ?: return
    billingClient = client
    connect(context, clientClass, stateClass, client)
  }

  private fun connect(context: Context, clientClass: Class<*>, stateClass: Class<*>, client: Any) {
    // The listener may run on another thread, so the query takes the object's lock, as
    // startLogging does.
    val connected = listener(stateClass) { method ->
      if (method == "onBillingSetupFinished") {
        synchronized(this) { logPurchases(context, clientClass, client) }
      }
    }
    // Returns at once; purchases are logged only when onBillingSetupFinished arrives.
    call(clientClass, "startConnection", client, stateClass to connected)
  }

  /**
   * False when the query got no list of purchases, as when the client is not connected.
   */
  private fun logPurchases(context: Context, clientClass: Class<*>, client: Any): Boolean {
    val resultClass = ReflectionUtils.loadClassFromContext(context, BILLING + "Purchase\$PurchasesResult") ?: return false
    val purchaseClass = ReflectionUtils.loadClassFromContext(context, BILLING + "Purchase") ?: return false
    // "inapp" queries one-time products only; subscriptions are not logged.
    val result = call(clientClass, "queryPurchases", client, String::class.java to "inapp") ?: return false
    val purchases = call(resultClass, "getPurchasesList", result) as? List<*> ?: return false
    for (purchase in purchases) {
      // A purchase whose JSON cannot be read is skipped, not logged.
      val json = JSONObject(call(purchaseClass, "getOriginalJson", purchase) as? String ?: continue)
      val orderId = json.optString("orderId")
      // add is false for an order logged before, so each order is logged once per process.
      if (loggedOrders.add(orderId)) {
        val event = JSONObject()
          .put("product_id", json.optString("productId"))
          .put("order_id", orderId)
          .put("purchase_time", json.optLong("purchaseTime"))
        Log.i(TAG, "in_app_purchase $event")
      }
    }
    return true
  }

  private fun call(clazz: Class<*>, name: String, receiver: Any?, vararg args: Pair<Class<*>, Any?>): Any? {
    val method = ReflectionUtils.findMethod(clazz, name, *args.map { it.first }.toTypedArray()) ?: return null
    return ReflectionUtils.invokeMethod(clazz, method, receiver, *args.map { it.second }.toTypedArray())
  }

  /** An implementation of a billing listener interface that hands each call's name to onCall. */
  private fun listener(type: Class<*>, onCall: (String) -> Unit): Any =
    Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
      when (method.name) {
        "equals" -> proxy === args?.get(0)
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> type.name
        else -> onCall(method.name).let { null }
      }
    }
}
