// Stand-in for Flutter's ActivityPluginBinding: gives a plugin the activity the engine runs in.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
