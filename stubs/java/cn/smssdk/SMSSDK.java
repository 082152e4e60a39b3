// Stand-in for MobTech's SMS code SDK (cn.smssdk): no message is sent; a code request is answered
// as sent for any 11-digit number.
package cn.smssdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    private static final int RESULT_ERROR = 0;
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /** Answers every registered handler off the main thread, as the SDK does. */
    public static void getVerificationCode(String zone, String phone) {
        new Thread(() -> {
            int result = phone != null && phone.matches("\\d{11}") ? RESULT_COMPLETE : RESULT_ERROR;
            for (EventHandler handler : handlers) {
                handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, phone);
            }
        }).start();
    }
}
