/*
 * Holds one plan parsed with opt getters, so absent keys give empty strings or 0; money stays the
 * string as sent.
 */
package com.cydanex.tscan.model;

import org.json.JSONObject;

/**
 * A VIP plan of the pay_package answer; clicked marks the selected plan.
 */
public class VipTaoCanModel {
    private String id;
    private String title;
    private String money;
    private String desc;
    private int is_recommend;
    /**
     * Never read from JSON: it starts false and is set by the screen, for example true for a plan
     * with is_recommend 1.
     */
    private boolean clicked;

    public VipTaoCanModel(JSONObject object) {
        id = object.optString("id");
        title = object.optString("title");
        money = object.optString("money");
        desc = object.optString("desc");
        is_recommend = object.optInt("is_recommend");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getDesc() {
        return desc;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
}
