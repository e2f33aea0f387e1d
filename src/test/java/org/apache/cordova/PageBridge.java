package org.apache.cordova;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls plugins on a screen's web view as a page's cordova.js would, and reads what they answer.
 * Robolectric runs no JS, so the bridge mode cordova.js picks at start (0: the page polls) is set here.
 */
public final class PageBridge {
    private PageBridge() {
    }

    /** Runs service.action with callback id "cb" and returns the answers, as answers(fragment). */
    public static List<String> exec(CordovaFragment fragment, String service, String action, String jsonArgs)
            throws Exception {
        queue(fragment).setBridgeMode(0);
        fragment.appView.getPluginManager().exec(service, action, "cb", jsonArgs);
        return answers(fragment);
    }

    /** The answers sent since the last read, each "S01 cb payload" (F for a failure, status after it). */
    public static List<String> answers(CordovaFragment fragment) throws Exception {
        String packed = queue(fragment).popAndEncode(false);
        List<String> answers = new ArrayList<>();
        while (packed != null && !packed.isEmpty()) {
            int space = packed.indexOf(' ');
            int end = space + 1 + Integer.parseInt(packed.substring(0, space));
            answers.add(packed.substring(space + 1, end));
            packed = packed.substring(end);
        }
        return answers;
    }

    private static NativeToJsMessageQueue queue(CordovaFragment fragment) throws Exception {
        Field field = CordovaWebViewImpl.class.getDeclaredField("nativeToJsMessageQueue");
        field.setAccessible(true);
        return (NativeToJsMessageQueue) field.get(fragment.appView);
    }
}
