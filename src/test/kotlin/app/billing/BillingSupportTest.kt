/*
 * Checks how BillingSupport reports purchases the user already owns: each one should produce a
 * single IapAutoLogger line, however often it is triggered. For billing versions below two,
 * logging should wait until an activity resumes. A throw inside BillingSupport should stop it from
 * logging anything afterwards. The application loads lazily, so each test decides when app start
 * runs by when it first calls getApplication. Tests run in name order and share process-wide
 * state, which is why the disabling test carries the z_ prefix.
 */
package app.billing

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import crash.CrashGuard
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLog
import sdk.SdkEnvironment

/** The app is created when a test first asks for it; the last test disables BillingSupport for good. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class BillingSupportTest {
    /**
     * Runs every task already queued on the main looper; work posted by app start, activate or
     * enable only happens after this call.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each call adds another owned purchase of the same product, and only the order id differs;
     * logged() counts by that order id.
     */
    private fun own(orderId: String) = BillingClient.addOwnedPurchase(Purchase(JSONObject()
        .put("productId", "coins_100").put("orderId", orderId).put("purchaseTime", 1700000000000L).toString()))

    /**
     * Counts the IapAutoLogger lines whose JSON holds this order id, so a result above one means
     * the same purchase was logged twice.
     */
    private fun logged(orderId: String) = ShadowLog.getLogsForTag("IapAutoLogger").count { it.msg.contains("\"order_id\":\"$orderId\"") }

    /**
     * Writes the version into the app's metadata under the billing library's version key; the !!
     * assumes the package info already holds an applicationInfo.
     */
    private fun setBillingVersion(app: Application, version: String) = shadowOf(app.packageManager)
        .getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString("com.google.android.play.billingclient.version", version)

    @Test
    fun appStartLogsAnOwnedPurchaseOnce() {
        // The purchase is owned before the app exists, so it is in place when the first
        // getApplication call starts the app.
        own("GPA.1")
        // The first request creates the lazily loaded application; its log line only appears after
        // the idle that follows.
        RuntimeEnvironment.getApplication()
        idle()
        assertEquals(1, logged("GPA.1"))
        assertTrue(ShadowLog.getLogsForTag("IapAutoLogger").single().msg.startsWith("in_app_purchase {\"product_id\":\"coins_100\""))
        // A later enable must not log the same order again, so the count stays at one.
        BillingSupport.enable()
        idle()
        assertEquals(1, logged("GPA.1"))
    }

    @Test
    fun legacyTrackerLogsWhenAnActivityResumesForBillingOlderThanTwo() {
        val app = RuntimeEnvironment.getApplication()
        idle()
        // 1.2 is below two, so the legacy tracker is the one that applies.
        setBillingVersion(app, "1.2")
        own("GPA.2")
        BillingSupport.activate()
        idle()
        // Activating alone logs nothing for this version: the count is zero here and becomes one
        // only after an activity is set up.
        assertEquals(0, logged("GPA.2"))
        Robolectric.buildActivity(Activity::class.java).setup()
        idle()
        assertEquals(1, logged("GPA.2"))
    }

    @Test
    fun versionThatIsNotANumberIsNotVersionTwo() {
        // "beta.1" does not start with a number, so hasBillingClientV2 has to answer false rather
        // than fail.
        setBillingVersion(RuntimeEnvironment.getApplication(), "beta.1")
        assertFalse(BillingSupport.hasBillingClientV2())
    }

    @Test
    fun reflectionLookupsReturnNullInsteadOfThrowing() {
        // A real JDK class lets a successful lookup be checked against real behaviour: append on
        // "a" with "b" gives "ab".
        val builderClass = ReflectionUtils.findClass("java.lang.StringBuilder")!!
        val append = ReflectionUtils.findMethod(builderClass, "append", String::class.java)!!
        val builder = StringBuilder("a")
        ReflectionUtils.invokeMethod(builderClass, append, builder, "b")
        assertEquals("ab", builder.toString())
        // Each missing class or method gives null instead of an exception, whether it is looked up
        // by name, through the context, publicly or as a declared method.
        assertNull(ReflectionUtils.findClass("no.such.Type"))
        assertNull(ReflectionUtils.loadClassFromContext(RuntimeEnvironment.getApplication(), "no.such.Type"))
        assertNull(ReflectionUtils.findMethod(builderClass, "noSuchMethod"))
        assertNull(ReflectionUtils.findDeclaredMethod(builderClass, "noSuchMethod"))
    }

    @Test
    fun z_throwInsideBillingSupportDisablesIt() {
        val app = RuntimeEnvironment.getApplication()
        idle()
        // 1.0 sends activate down the legacy path, which is the one that needs the application
        // itself.
        setBillingVersion(app, "1.0")
        // The legacy tracker needs the application itself; a plain context makes it throw.
        SdkEnvironment.initialize(ContextWrapper(app))
        BillingSupport.activate()
        // CrashGuard records the throw; even with the application restored and version 4.0.0 set,
        // enable logs nothing for GPA.3.
        assertTrue(CrashGuard.isDisabled(BillingSupport::class.java))
        SdkEnvironment.initialize(app)
        setBillingVersion(app, "4.0.0")
        own("GPA.3")
        BillingSupport.enable()
        idle()
        assertEquals(0, logged("GPA.3"))
    }
}
