/*
 * Sets up the process-wide state at the app's start and tracks whether the app is in the
 * foreground. onCreate stores the instance and hands the context to SdkEnvironment before
 * BillingSupport.enable runs. This order matters because SdkEnvironment's getter throws
 * IllegalStateException until it is initialised. A lifecycle callback counts started activities:
 * each start adds one and each stop removes one.
 */
package com.dratato.ropureflix

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.billing.BillingSupport
import sdk.SdkEnvironment

class App : Application() {
    /**
     * Touched only by the lifecycle callbacks, which Android calls on the main thread.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
        SdkEnvironment.initialize(this)
        BillingSupport.enable()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Whether any activity of the app is started, that is, the app is in the foreground.
     */
    fun hasStartedActivities(): Boolean = startedActivities > 0

    companion object {
        /**
         * Null until onCreate has run.
         */
        var instance: App? = null
            private set
    }
}
