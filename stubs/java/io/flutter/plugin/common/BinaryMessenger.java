// Stand-in for Flutter's embedding (no Dart VM here): where channels are registered by name.
package io.flutter.plugin.common;

/**
 * Channels register their handlers here under their names; a null handler unregisters.
 */
public interface BinaryMessenger {

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
