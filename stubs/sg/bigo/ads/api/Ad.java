// Stand-in for the Bigo SDK's base ad. Its creative id and bid price are made from the request's
// slot id; it expires an hour after it was loaded; show() reports opened, impression, the ad's own
// events and close to the interaction listener on the main looper.
package sg.bigo.ads.api;

import android.os.SystemClock;
import sg.bigo.ads.BigoAdSdk;

public abstract class Ad {
    public static final long EXPIRE_MILLIS = 60 * 60 * 1000L;

    protected final String slotId;
    private final String creativeId;
    private final AdBid bid;
    private final long loadedAt = SystemClock.elapsedRealtime();
    private boolean destroyed;
    protected AdInteractionListener interactionListener;

    protected Ad(AdRequest request) {
        slotId = request.getSlotId();
        creativeId = "cr_" + slotId;
        bid = new AdBid((Math.abs(slotId.hashCode()) % 1000 + 1) / 100.0);
    }

    public String getCreativeId() {
        return creativeId;
    }

    public AdBid getBid() {
        return bid;
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - loadedAt >= EXPIRE_MILLIS;
    }

    public void destroy() {
        destroyed = true;
        interactionListener = null;
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
    }

    public AdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }

    /** Shows a full-screen ad: an expired or destroyed ad reports an error instead. */
    protected void showFullScreen() {
        BigoAdSdk.post(() -> {
            AdInteractionListener listener = interactionListener;
            if (listener == null) {
                return;
            }
            if (destroyed || isExpired()) {
                listener.onAdError(new AdError(AdError.ERROR_CODE_AD_EXPIRED, "ad expired or destroyed"));
                return;
            }
            listener.onAdOpened();
            listener.onAdImpression();
            onShown(listener);
        });
    }

    /** What the ad reports after its impression; a full-screen ad closes. */
    protected void onShown(AdInteractionListener listener) {
        listener.onAdClosed();
    }
}
