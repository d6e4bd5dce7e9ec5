package sdk

import android.content.Context

/**
 * Holds the application context, which App hands in at the app's start.
 */
object SdkEnvironment {
    /**
     * The last initialize wins; the context is held for the life of the process.
     */
    private var applicationContext: Context? = null

    @JvmStatic
    fun initialize(context: Context) {
        applicationContext = context
    }

    @JvmStatic
    fun getApplicationContext(): Context =
        applicationContext ?: throw IllegalStateException("SdkEnvironment is not initialized")
}
