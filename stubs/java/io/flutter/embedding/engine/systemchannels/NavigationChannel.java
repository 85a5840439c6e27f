// Stand-in for Flutter's embedding (no Dart VM here): the engine's route channel, unused by the app.
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
}
