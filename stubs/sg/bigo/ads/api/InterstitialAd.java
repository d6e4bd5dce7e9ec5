// Stand-in for the Bigo SDK's interstitial: show() reports opened, impression and close.
package sg.bigo.ads.api;

public class InterstitialAd extends Ad {
    InterstitialAd(AdRequest request) {
        super(request);
    }

    public void show() {
        showFullScreen();
    }
}
