package common

import android.content.Context
import com.dratato.ropureflix.R

/**
 * The TopOn placement ids, shipped as string resources.
 */
object AdConfig2 {
    /**
     * Resolved from resources on each call, never cached.
     */
    fun getSplashPlacementId(context: Context): String = context.getString(R.string.topon_splash_placement_id)

    fun getAdId(context: Context): String = context.getString(R.string.topon_pop_placement_id)
}
