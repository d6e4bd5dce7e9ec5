// Stand-in for the Flutter engine's platform view registry: it keeps each factory under its view
// type, so that the engine's side can build a view when Dart asks for one.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    public void registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        // A second factory for the same view type replaces the first here, while Flutter keeps the
        // first and returns false.
        factories.put(viewTypeId, factory);
    }

    public PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
