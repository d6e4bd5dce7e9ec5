// Stand-in for the Bigo SDK's splash ad: show() reports opened and impression, then runs a 5 s
// countdown to its end and reports finished.
package sg.bigo.ads.api;

import sg.bigo.ads.BigoAdSdk;

public class SplashAd extends Ad {
    public static final long COUNTDOWN_MILLIS = 5000;

    SplashAd(AdRequest request) {
        super(request);
    }

    public void show() {
        showFullScreen();
    }

    @Override
    protected void onShown(AdInteractionListener listener) {
        BigoAdSdk.postDelayed(() -> {
            if (interactionListener == listener) {
                ((SplashAdInteractionListener) listener).onAdFinished();
            }
        }, COUNTDOWN_MILLIS);
    }
}
