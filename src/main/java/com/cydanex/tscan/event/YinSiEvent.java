package com.cydanex.tscan.event;

/**
 * Posted by YinSiXieYiDialog: true on agreeing, false on declining or cancelling.
 */
public class YinSiEvent {
    private boolean isAgreement;

    public YinSiEvent(boolean isAgreement) {
        this.isAgreement = isAgreement;
    }

    public boolean isAgreement() {
        return isAgreement;
    }
}
