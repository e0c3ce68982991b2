// Stand-in for the Flutter engine's MethodChannel (io.flutter:flutter_embedding, not served here).
// No engine runs on this host: the Dart side's part, creating a handler and calling it, is played by
// the README example and the tests. Only the members the app calls.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** Calls the Dart side; with no engine attached there is no listener, so nothing answers. */
    public void invokeMethod(String method, Object arguments, Result callback) {
    }
}
