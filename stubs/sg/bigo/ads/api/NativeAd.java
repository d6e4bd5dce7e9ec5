// Stand-in for the Bigo SDK's native ad. Its texts are made from the slot id (a slot id with
// "video" in it gives a video creative); registerViewForInteraction() reports an impression and
// wires the click views, so a click on one reaches the interaction listener.
package sg.bigo.ads.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.util.List;
import sg.bigo.ads.BigoAdSdk;

public class NativeAd extends Ad {
    public enum CreativeType {
        IMAGE,
        VIDEO
    }

    private final VideoController videoController;

    NativeAd(AdRequest request) {
        super(request);
        videoController = slotId.contains("video") ? new VideoController() : null;
    }

    public String getTitle() {
        return "Ad " + slotId;
    }

    public String getDescription() {
        return "Served for slot " + slotId;
    }

    public String getAdvertiser() {
        return "Advertiser of " + slotId;
    }

    public String getCallToAction() {
        return "Install";
    }

    public CreativeType getCreativeType() {
        return videoController != null ? CreativeType.VIDEO : CreativeType.IMAGE;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public void registerViewForInteraction(ViewGroup container, MediaView mediaView, ImageView adIconView,
                                           AdOptionsView adOptionsView, List<View> clickableViews) {
        if (mediaView != null) {
            mediaView.setVideoController(videoController);
        }
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (interactionListener != null) {
                    interactionListener.onAdClicked();
                }
            });
        }
        BigoAdSdk.post(() -> {
            if (interactionListener != null) {
                interactionListener.onAdImpression();
            }
        });
    }
}
