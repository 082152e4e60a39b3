/*
 * Builds one feedback entry from a server JSON object; missing keys become empty strings or 0
 * through the opt getters.
 */
package com.cydanex.tscan.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的反馈：内容、创建时间(秒)、图片地址
 */
public class MineTickModel {
    private String desc;
    private long created;
    private List<String> pics = new ArrayList<>();

    public MineTickModel(JSONObject jsonObject) {
        desc = jsonObject.optString("desc");
        created = jsonObject.optLong("created");
        JSONArray picArray = jsonObject.optJSONArray("pics");
        // A missing pics array leaves the list empty rather than null; getPics hands out this same
        // list.
        if (picArray != null) {
            for (int i = 0; i < picArray.length(); i++) {
                pics.add(picArray.optString(i));
            }
        }
    }

    public String getDesc() {
        return desc;
    }

    public long getCreated() {
        return created;
    }

    public List<String> getPics() {
        return pics;
    }
}
