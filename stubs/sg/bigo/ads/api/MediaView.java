// Stand-in for the Bigo SDK's media view: a view that a layout inflates and a native ad fills.
package sg.bigo.ads.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private VideoController videoController;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Clicks reach the ad through the views that NativeAd.registerViewForInteraction wires, and no
    // media plays here, so the media view's own click areas change nothing.
    public void setMediaAreaClickable(boolean clickable) {
    }

    public void setOtherClickAreaClick(boolean clickable) {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    void setVideoController(VideoController controller) {
        videoController = controller;
    }
}
