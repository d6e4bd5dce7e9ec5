package app.billing

import android.app.Activity
import android.app.Application
import android.os.Bundle
import sdk.SdkEnvironment

/**
 * For billing libraries older than version 2: logs, whenever an activity resumes, the purchases
 * not logged yet, through IapAutoLogger.
 */
object LegacyIapTracker {
  /**
   * The application already registered to, so repeat calls do not register twice.
   */
  private var trackedApplication: Application? = null

  /**
   * Registers the activity callbacks once on the application from SdkEnvironment; the cast
   * throws when what SdkEnvironment holds is not the application.
   */
  @Synchronized
  fun startTracking() {
    val application = SdkEnvironment.getApplicationContext() as Application
    // Compared by identity; a different Application instance is registered as well.
    if (trackedApplication === application) {
      return
    }
    trackedApplication = application
    application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityResumed(activity: Activity) {
        // Every resume queries again; IapAutoLogger's order set keeps repeats out of the log.
        IapAutoLogger.startLogging(application)
      }

      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
      override fun onActivityStarted(activity: Activity) {}
      override fun onActivityPaused(activity: Activity) {}
      override fun onActivityStopped(activity: Activity) {}
      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
      override fun onActivityDestroyed(activity: Activity) {}
    })
  }
}
