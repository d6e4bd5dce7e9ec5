// Stand-in for the Bigo SDK's media view: a view that a layout inflates and a native ad fills.
package sg.bigo.ads.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    private VideoController videoController;
    private boolean mediaAreaClickable = true;
    private boolean otherClickAreaClick = true;

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaAreaClickable(boolean clickable) {
        mediaAreaClickable = clickable;
    }

    public void setOtherClickAreaClick(boolean clickable) {
        otherClickAreaClick = clickable;
    }

    public VideoController getVideoController() {
        return videoController;
    }

    void setVideoController(VideoController controller) {
        videoController = controller;
    }
}
