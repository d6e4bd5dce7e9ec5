// Stand-in for the Bigo SDK's splash ad: show() reports opened, impression, then skipped.
package sg.bigo.ads.api;

public class SplashAd extends Ad {
    SplashAd(AdRequest request) {
        super(request);
    }

    public void show() {
        showFullScreen();
    }

    @Override
    protected void onShown(AdInteractionListener listener) {
        if (listener instanceof SplashAdInteractionListener) {
            ((SplashAdInteractionListener) listener).onAdSkipped();
        } else {
            listener.onAdClosed();
        }
    }
}
