/*
 * Carries one boolean flag, set in the constructor and read through isCanFinishVerfiy(); there is
 * no setter.
 */
package com.cydanex.tscan.event;

public class WelcomeFinishEvent {

    private boolean canFinishVerfiy;

    public WelcomeFinishEvent(boolean canFinishVerfiy) {
        this.canFinishVerfiy = canFinishVerfiy;
    }

    public boolean isCanFinishVerfiy() {
        return canFinishVerfiy;
    }
}
