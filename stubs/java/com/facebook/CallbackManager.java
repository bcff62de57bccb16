// Stand-in for the Facebook SDK's CallbackManager: the SDK's screens (login, share, game request) are
// activities started for a result; the result, handed back through onActivityResult, completes the
// callback waiting on that screen. A result other than RESULT_OK is a cancel; an "error_message" extra an error.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() { return new Screens(); }
    }

    /** The stand-in's screens and the callbacks waiting on them. */
    final class Screens implements CallbackManager {
        public static final int LOGIN = 0xfb01;
        public static final int SHARE = 0xfb02;
        public static final int GAME_REQUEST = 0xfb03;
        private final Map<Integer, BiConsumer<Integer, Intent>> waiting = new HashMap<>();

        public static void open(Activity activity, int requestCode, Intent screen) {
            activity.startActivityForResult(screen, requestCode);
        }

        /** On RESULT_OK the callback gets what success makes, or its FacebookException as an error. */
        public static <T> void register(CallbackManager manager, int requestCode, FacebookCallback<T> callback,
                Supplier<T> success) {
            ((Screens) manager).waiting.put(requestCode, (resultCode, data) -> {
                String error = data == null ? null : data.getStringExtra("error_message");
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (error != null) {
                    callback.onError(new FacebookException(error));
                } else {
                    T result;
                    try {
                        result = success.get();
                    } catch (FacebookException e) {
                        callback.onError(e);
                        return;
                    }
                    callback.onSuccess(result);
                }
            });
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            BiConsumer<Integer, Intent> handler = waiting.get(requestCode);
            if (handler != null) handler.accept(resultCode, data);
            return handler != null;
        }
    }
}
