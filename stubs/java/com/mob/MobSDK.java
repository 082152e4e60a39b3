// Stand-in for MobTech's MobSDK: only the privacy-grant report the app calls.
package com.mob;

public class MobSDK {

    /**
     * The stand-in keeps no record of the user's grant; it only runs callback, if any.
     */
    public static void submitPolicyGrantResult(boolean granted, Runnable callback) {
        if (callback != null) callback.run();
    }
}
