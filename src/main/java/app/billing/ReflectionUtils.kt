/*
 * Wraps reflective class lookup, method lookup and invocation so that failures come back as null
 * instead of exceptions. Each helper returns null when CrashGuard has disabled this object. It
 * also returns null, silently, on the expected not-found exception. Any other Throwable is
 * reported to CrashGuard before null is returned. Callers cannot tell a missing class or method
 * from a disabled guard, so they must null-check every result.
 */
package app.billing

import android.content.Context
import crash.CrashGuard
import java.lang.reflect.Method

object ReflectionUtils {
  @JvmStatic
  fun findClass(className: String): Class<*>? =
    if (CrashGuard.isDisabled(ReflectionUtils::class.java)) {
      null
    } else {
      try {
        try {
          Class.forName(className)
        } catch (e: ClassNotFoundException) {
          null
        }
      } catch (e: Throwable) {
        CrashGuard.handleThrowable(e, ReflectionUtils::class.java)
        null
      }
    }

  @JvmStatic
  fun loadClassFromContext(context: Context, className: String): Class<*>? =
    if (CrashGuard.isDisabled(ReflectionUtils::class.java)) {
      null
    } else {
      try {
        try {
          // Resolves the class through the given context's class loader rather than the loader
          // Class.forName would use.
          context.classLoader.loadClass(className)
        } catch (e: ClassNotFoundException) {
          null
        }
      } catch (e: Throwable) {
        CrashGuard.handleThrowable(e, ReflectionUtils::class.java)
        null
      }
    }

  @JvmStatic
  fun findDeclaredMethod(
    clazz: Class<*>,
    methodName: String,
    vararg args: Class<*>
  ): Method? =
    if (CrashGuard.isDisabled(ReflectionUtils::class.java)) {
      null
    } else {
      try {
        try {
          // getDeclaredMethod finds methods declared on clazz itself, private ones included, but
          // not inherited ones; findMethod below finds public methods, inherited ones included.
          clazz.getDeclaredMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
          null
        }
      } catch (e: Throwable) {
        CrashGuard.handleThrowable(e, ReflectionUtils::class.java)
        null
      }
    }

  @JvmStatic
  fun findMethod(clazz: Class<*>, methodName: String, vararg args: Class<*>): Method? =
    if (CrashGuard.isDisabled(ReflectionUtils::class.java)) {
      null
    } else {
      try {
        try {
          clazz.getMethod(methodName, *args)
        } catch (e: NoSuchMethodException) {
          null
        }
      } catch (e: Throwable) {
        CrashGuard.handleThrowable(e, ReflectionUtils::class.java)
        null
      }
    }

  @JvmStatic
  fun invokeMethod(clazz: Class<*>, method: Method, obj: Any?, vararg args: Any?): Any? =
    if (CrashGuard.isDisabled(ReflectionUtils::class.java)) {
      null
    } else {
      try {
        try {
          // A non-null obj is cast to clazz first, so an object of the wrong type fails with
          // ClassCastException, which is reported to CrashGuard; a null obj is passed on as is, as
          // static methods need.
          method.invoke(obj?.let { clazz.cast(it) }, *args)
        } catch (e: ReflectiveOperationException) {
          null
        }
      } catch (e: Throwable) {
        CrashGuard.handleThrowable(e, ReflectionUtils::class.java)
        null
      }
    }
}
