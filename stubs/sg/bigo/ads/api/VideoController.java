// Stand-in for the Bigo SDK's video controller: keeps whether the video is muted.
package sg.bigo.ads.api;

public class VideoController {
    private boolean muted;

    public void mute(boolean mute) {
        muted = mute;
    }
}
