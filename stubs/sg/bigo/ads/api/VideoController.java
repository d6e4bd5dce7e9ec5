// Stand-in for the Bigo SDK's video controller. No video plays here, so muting changes nothing.
package sg.bigo.ads.api;

public class VideoController {
    public void mute(boolean mute) {
    }
}
