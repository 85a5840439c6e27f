// Stand-in for Flutter's embedding (no Dart VM here): the engine's route channel, unused by the app.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.MethodChannel;

public class NavigationChannel {
    public final MethodChannel channel;

    public NavigationChannel(MethodChannel channel) {
        this.channel = channel;
    }
}
