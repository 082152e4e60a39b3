/*
 * Builds the consent sentence as a SpannableString split into clickable ranges. The two bracketed
 * policy names each start WebActivity with their URL from Constants and a page title. The plain
 * text before and between the names forwards clicks to the caller's listener. buildYinsiSpanString
 * only passes through to mobileYinsiSpanString.
 */
package com.cydanex.tscan.util;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.ui.WebActivity;

public class StringUtil {
    private static final String AGREEMENT = "《用户协议》";
    private static final String PRIVACY = "《隐私政策》";

    public static SpannableString buildYinsiSpanString(Context context, View.OnClickListener listener) {
        return mobileYinsiSpanString(context, listener);
    }

    /**
     * "I have read and agree to the user agreement and the privacy policy": each policy name opens
     * its page in WebActivity, and the rest of the text calls listener.
     */
    public static SpannableString mobileYinsiSpanString(Context context, View.OnClickListener listener) {
        // The prefix is 7 characters and each name is 6, so agreementStart is 7, the listener
        // range between the names runs from 13 to 14, and privacyStart is 14. The privacy name
        // ends at 20, the end of the text, so no third listener range is needed.
        String text = "我已阅读并同意" + AGREEMENT + "和" + PRIVACY;
        SpannableString spannable = new SpannableString(text);
        int agreementStart = text.indexOf(AGREEMENT);
        int privacyStart = text.indexOf(PRIVACY);
        // The listener is only called when the range is clicked, so it must be non-null by then.
        setListenerSpan(spannable, 0, agreementStart, listener);
        setListenerSpan(spannable, agreementStart + AGREEMENT.length(), privacyStart, listener);
        setWebSpan(spannable, context, agreementStart, AGREEMENT, Constants.AGREEMENT_URL, "用户协议");
        setWebSpan(spannable, context, privacyStart, PRIVACY, Constants.PRIVACY_URL, "隐私政策");
        return spannable;
    }

    private static void setListenerSpan(SpannableString spannable, int start, int end, View.OnClickListener listener) {
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * label only gives the length of the range; name goes to WebActivity as the "name" extra next
     * to "url".
     */
    private static void setWebSpan(SpannableString spannable, Context context, int start, String label, String url, String name) {
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                context.startActivity(intent);
            }
        }, start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
