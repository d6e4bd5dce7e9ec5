package crash

import android.util.Log
import java.util.Collections
import java.util.IdentityHashMap

/**
 * Disables an object or class once it has thrown: after handleThrowable(e, o), isDisabled(o) is
 * true from then on, and the throwable is logged.
 */
object CrashGuard {
    private const val TAG = "CrashGuard"
    /**
     * Kept by identity, so equal but distinct objects are tracked apart. Nothing is ever removed,
     * so disabling lasts for the process.
     */
    private val disabled = Collections.synchronizedSet(Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()))

    @JvmStatic
    fun isDisabled(o: Any): Boolean = o in disabled

    @JvmStatic
    fun handleThrowable(e: Throwable, o: Any) {
        disabled.add(o)
        Log.e(TAG, "disabled $o after a throw", e)
    }
}
