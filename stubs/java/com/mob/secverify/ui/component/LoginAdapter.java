// Stand-in for MobTech SecVerify: the hook through which an app customises the login page
// (AuthPageActivity) over the page's own views.
package com.mob.secverify.ui.component;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LoginAdapter {
    AuthPageActivity page;

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return page;
    }

    public LinearLayout getContainerView() {
        return page.containerView;
    }

    public ViewGroup getBodyView() {
        return page.bodyView;
    }

    public RelativeLayout getTitlelayout() {
        return page.titleLayout;
    }

    public Button getLoginBtn() {
        return page.loginBtn;
    }

    public TextView getSwitchAccText() {
        return page.switchAccText;
    }

    public TextView getSecurityPhoneText() {
        return page.securityPhoneText;
    }

    public CheckBox getAgreementCheckbox() {
        return page.agreementCheckbox;
    }
}
