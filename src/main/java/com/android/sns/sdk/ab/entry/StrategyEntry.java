package com.android.sns.sdk.ab.entry;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/** A quick-app strategy, built from the JSON that the SDK's strategy server sends. */
public class StrategyEntry {
    private final String strategyID;
    private final boolean strategyEnable;
    private final int strategyInterval;
    private final LinkedList<StrategyItemEntry> itemList = new LinkedList<>();

    public StrategyEntry(JSONObject json) {
        strategyID = json.optString("strategyID");
        strategyEnable = json.optBoolean("strategyEnable");
        strategyInterval = json.optInt("strategyInterval");
        JSONArray items = json.optJSONArray("itemList");
        for (int i = 0; items != null && i < items.length(); i++) {
            itemList.add(new StrategyItemEntry(items.optJSONObject(i)));
        }
    }

    public String getStrategyID() {
        return strategyID;
    }

    public boolean isStrategyEnable() {
        return strategyEnable;
    }

    /** In seconds. */
    public int getStrategyInterval() {
        return strategyInterval;
    }

    public LinkedList<StrategyItemEntry> getItemList() {
        return itemList;
    }

    public static class StrategyItemEntry {
        private final String itemInfo;
        private final int itemLimit;
        private final int itemApn;

        public StrategyItemEntry(JSONObject json) {
            itemInfo = json.optString("itemInfo");
            itemLimit = json.optInt("itemLimit");
            itemApn = json.optInt("itemApn");
        }

        /** The deep link. */
        public String getItemInfo() {
            return itemInfo;
        }

        /** Launches a day. */
        public int getItemLimit() {
            return itemLimit;
        }

        public int getItemApn() {
            return itemApn;
        }
    }
}
