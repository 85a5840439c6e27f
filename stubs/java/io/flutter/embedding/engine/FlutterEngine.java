// Stand-in for Flutter's engine (no Dart VM here): channels, plugins and a destroy that detaches them.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class FlutterEngine {
    public final DartExecutor dartExecutor = new DartExecutor();
    public final PluginRegistry plugins;
    public final NavigationChannel navigationChannel = new NavigationChannel();

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    /**
     * Only detaches plugins here; Flutter's destroy also shuts down Dart and frees native
     * resources.
     */
    public void destroy() {
        plugins.removeAll();
    }
}
