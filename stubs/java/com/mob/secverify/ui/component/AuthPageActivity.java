// Stand-in for MobTech SecVerify's one-key login page: built in code, customised by the
// LoginAdapter named in SecVerify.setAdapterFullName. Its token is an id kept for this install,
// so the server sees the same user each time.
package com.mob.secverify.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

import java.util.UUID;

public class AuthPageActivity extends Activity {
    private static VerifyCallback callback;
    private static AuthPageActivity current;

    LinearLayout containerView;
    RelativeLayout titleLayout;
    LinearLayout bodyView;
    TextView securityPhoneText;
    Button loginBtn;
    CheckBox agreementCheckbox;
    TextView switchAccText;
    private LoginAdapter adapter;

    public static void open(Context context, String adapterName, VerifyCallback verifyCallback) {
        callback = verifyCallback;
        Intent intent = new Intent(context, AuthPageActivity.class);
        intent.putExtra("adapter", adapterName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void finishPage() {
        if (current != null) current.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        containerView = new LinearLayout(this);
        containerView.setOrientation(LinearLayout.VERTICAL);
        titleLayout = new RelativeLayout(this);
        TextView title = new TextView(this);
        title.setText("一键登录");
        titleLayout.addView(title);
        bodyView = new LinearLayout(this);
        bodyView.setOrientation(LinearLayout.VERTICAL);
        securityPhoneText = new TextView(this);
        securityPhoneText.setText(maskedNumber());
        loginBtn = new Button(this);
        loginBtn.setText("本机号码一键登录");
        agreementCheckbox = new CheckBox(this);
        agreementCheckbox.setText("同意服务条款");
        switchAccText = new TextView(this);
        switchAccText.setText("其他方式登录");
        bodyView.addView(securityPhoneText);
        bodyView.addView(loginBtn);
        bodyView.addView(agreementCheckbox);
        bodyView.addView(switchAccText);
        containerView.addView(titleLayout);
        containerView.addView(bodyView);
        setContentView(containerView);

        loginBtn.setOnClickListener(v -> {
            if (agreementCheckbox.isChecked()) {
                callback.onComplete(new VerifyResult(installId(), telephony().getSimOperator(), UUID.randomUUID().toString()));
            } else {
                Toast.makeText(this, "请同意服务条款", Toast.LENGTH_SHORT).show();
            }
        });
        switchAccText.setOnClickListener(v -> callback.onOtherLogin());
        try {
            adapter = (LoginAdapter) Class.forName(getIntent().getStringExtra("adapter")).newInstance();
        } catch (Exception e) {
            callback.onFailure(new VerifyException(1, "无法创建授权页: " + e));
            finish();
            return;
        }
        adapter.page = this;
        adapter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        callback.onUserCanceled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) adapter.onDestroy();
        if (current == this) current = null;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's number as 138****0000, or "" where it can't be read. */
    private String maskedNumber() {
        try {
            String number = telephony().getLine1Number();
            if (number != null && number.length() >= 11) {
                number = number.substring(number.length() - 11);
                return number.substring(0, 3) + "****" + number.substring(7);
            }
        } catch (SecurityException e) {
            // no permission to read the number
        }
        return "";
    }

    private String installId() {
        SharedPreferences prefs = getSharedPreferences("secverify_stub", Context.MODE_PRIVATE);
        String id = prefs.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
