// Stand-in for the Bigo SDK's ad options view: a view that a layout inflates.
package sg.bigo.ads.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
