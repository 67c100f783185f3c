// Stand-in for the Flutter embedding's MethodChannel: a named channel on a messenger.
package io.flutter.plugin.common;

import androidx.annotation.NonNull;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(@NonNull MethodCall call, @NonNull Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /**
     * Registers the handler bare, so its exceptions reach the sender, while Flutter's channel
     * answers them with an error reply.
     */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler);
    }
}
