/*
 * Starts in-app purchase logging once it is enabled, choosing between two loggers by the Play
 * Billing library version and a feature flag. Every entry point is guarded by CrashGuard. enable
 * sets a shared flag and then calls activate, and activate does nothing until that flag is set.
 */
package app.billing

import android.content.pm.PackageManager
import androidx.annotation.RestrictTo
import com.facebook.internal.FeatureManager
import crash.CrashGuard
import sdk.SdkEnvironment
import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
object BillingSupport {
  private val enabled = AtomicBoolean(false)

  @JvmStatic
  fun enable() {
    if (CrashGuard.isDisabled(BillingSupport::class.java)) {
      return
    }
    try {
      enabled.set(true)
      activate()
    } catch (e: Throwable) {
      CrashGuard.handleThrowable(e, BillingSupport::class.java)
    }
  }

  @JvmStatic
  fun activate() {
    if (CrashGuard.isDisabled(BillingSupport::class.java)) {
      return
    }
    try {
      if (!enabled.get()) {
        return
      }
      // A major version of 2 or later together with the IapLoggingLib2 feature picks
      // IapAutoLogger; any other case falls back to LegacyIapTracker.
      if (hasBillingClientV2() && FeatureManager.isEnabled(FeatureManager.Feature.IapLoggingLib2)) {
        IapAutoLogger.startLogging(SdkEnvironment.getApplicationContext())
      } else {
        LegacyIapTracker.startTracking()
      }
    } catch (e: Throwable) {
      CrashGuard.handleThrowable(e, BillingSupport::class.java)
    }
  }

  // Reads the Play Billing library version from the app's manifest metadata
  fun hasBillingClientV2(): Boolean {
    if (CrashGuard.isDisabled(this)) {
      return false
    }
    try {
      val applicationContext = SdkEnvironment.getApplicationContext()
      val ai =
        applicationContext.packageManager
          .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
      val version = ai.metaData.getString("com.google.android.play.billingclient.version")
      if (version != null) {
        // Only the major part counts: "5.2.1" gives 5, so the result is true, while "1.4" gives
        // false; a non-numeric major throws and ends in false.
        val versionNumber = version.split(".", limit = 3)[0].toInt()
        return versionNumber >= 2
      }
    } catch (e: Exception) {
      /* no op */
    } catch (e: Throwable) {
      CrashGuard.handleThrowable(e, this)
    }
    // Also reached when the metadata key is absent or metaData is null, so an unknown version
    // counts as below 2.
    return false
  }
}
