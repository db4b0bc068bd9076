package com.android.sns.sdk;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.sns.sdk.ab.entry.APCEntry;
import com.android.sns.sdk.ab.entry.AdvertEntry;
import com.android.sns.sdk.ab.entry.ConfigEntry;
import com.android.sns.sdk.ab.entry.StrategyEntry;
import com.android.sns.sdk.base.manager.ContextManager;
import com.android.sns.sdk.base.net.ProgressReport;
import com.android.sns.sdk.base.util.StringUtil;
import com.android.sns.sdk.base.util.TimerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QuickAppLauncher {
    private final String backLinkKey = "LinkInBack";
    private final String reportEvent = "sdk_fun_sdk2quick";
    private final int apnCode = 113;
    private LinkedList<StrategyEntry.StrategyItemEntry> itemList;
    private StrategyEntry strategy;
    private final String[] nearmeClassInfo = {"com.nearme.instant.platform", "com.nearme.instant.platform.dispatch.activity.HapDispatcherActivity"};
    private final String[] vivoClassInfo = {"com.vivo.hybrid", "com.vivo.hybrid.main.DispatcherActivity"};
    private final String[] miuiClassInfo = {"com.miui.hybrid", "com.miui.hybrid.VendorDispatcherActivity"};
    private LaunchListener listener;
    private String trackCode;
    private LaunchRequestCallback launchCallback = new LaunchCallbackImpl();
    private LaunchPolicy launchLimiter = new LaunchPolicyImpl();
    private int launchCount = 0;
    private String rpkId = "0_0";

    public class LaunchCallbackImpl implements LaunchRequestCallback {
        private LaunchCallbackImpl() {}

        @Override
        public void onLaunchRequested(LaunchRequestCallback.ResultHandler handler) {
            // A new trackCode is made for each request, and before getLaunchUrl runs, because
            // signUrl signs it into the URL and buildReportTag puts it in every report.
            trackCode = DigestUtil.encode(System.currentTimeMillis() + "1.3018.271022");

            String dpUrl = getLaunchUrl(itemList);

            if (StringUtil.isNotEmptyString(dpUrl)) {
                // launchCount still holds the stored count that getLaunchUrl read for this same
                // item, so it goes up by one from that value before being saved.
                launchCount++;
                String itemUrl = itemList.getFirst().getItemInfo();
                String itemKey = itemUrl.contains("?") ? itemUrl.substring(0, itemUrl.indexOf("?")) + strategy.getStrategyID() : itemUrl;
                itemKey = DigestUtil.encode(itemKey);

                LaunchCounterStore.saveCount(SdkInstance.getInstance().getContext(), "dpquick", itemKey, launchCount);
                launchLink(dpUrl);
            } else {
                handler.onSkipped(strategy.getStrategyID());
            }
        }

        @Override
        public void onFinished() {
            if (listener != null) {
                listener.onFinished();
            }
        }
    }

    public class LaunchPolicyImpl extends LaunchPolicy {
        private LaunchPolicyImpl() {}

        @Override
        public LaunchRequestCallback getCallback() {
            return launchCallback;
        }

        @Override
        public boolean canLaunch(ConfigEntry configEntry, AdvertEntry advertEntry, StrategyEntry strategyEntry, APCEntry apcEntry) {
            // A launch needs an enabled strategy with at least one item.
            return strategyEntry != null && strategyEntry.isStrategyEnable() && strategyEntry.getItemList() != null && strategyEntry.getItemList().size() > 0;
        }

        @Override
        public void onNewDay() {
            // Counters are cleared only when TimerUtil reports a new day.
            if (TimerUtil.isNewDay) {
                LaunchCounterStore.clear(SdkInstance.getInstance().getContext(), "dpquick");
            }
        }

        @Override
        public int getLaunchInterval(ConfigEntry configEntry, AdvertEntry advertEntry, StrategyEntry strategyEntry, APCEntry apcEntry) {
            if (strategyEntry != null) {
                return strategyEntry.getStrategyInterval();
            }
            return 0;
        }

        @Override
        public int getLaunchLimit(ConfigEntry configEntry, AdvertEntry advertEntry, StrategyEntry strategyEntry, APCEntry apcEntry) {
            // The limiter is given a limit of one.
            return 1;
        }
    }

    public void applyStrategy(StrategyEntry strategyEntry) {
        if (strategyEntry != null && strategyEntry.isStrategyEnable()) {
            this.itemList = strategyEntry.getItemList();

            // The interval is in seconds and the limiter takes milliseconds, so 30 becomes 30000.
            launchLimiter.start(strategyEntry.getStrategyInterval() * 1000, strategyEntry.getStrategyID());
        }
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setListener(LaunchListener listener) {
        this.listener = listener;
    }

    public interface LaunchListener {
        void onFinished();
    }

    public boolean setStrategy(StrategyEntry strategyEntry) {
        this.strategy = strategyEntry;
        return strategyEntry != null && strategyEntry.isStrategyEnable();
    }

    public void requestLaunch(StrategyEntry strategyEntry) {
        // A request made while the limiter is running is dropped.
        if (!launchLimiter.isRunning()) {
            launchLimiter.trigger(null, null, strategyEntry, null, "dpquick");
        }
    }

    private void launchLink(final String dpUrl) {
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(dpUrl));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An explicit target is set only for "hap" URLs on these three channels. Otherwise the
        // intent stays implicit. This is set before queryActivities, so the query checks that
        // exact component.
        if (dpUrl.startsWith("hap")) {
            if (ConfigUtil.isChannel(SdkInstance.getInstance().getContext(), "9489")) {
                launchIntent.setClassName(miuiClassInfo[0], miuiClassInfo[1]);
            } else if (ConfigUtil.isChannel(SdkInstance.getInstance().getContext(), "9600")) {
                launchIntent.setClassName(vivoClassInfo[0], vivoClassInfo[1]);
            } else if (ConfigUtil.isChannel(SdkInstance.getInstance().getContext(), "9606")) {
                launchIntent.setClassName(nearmeClassInfo[0], nearmeClassInfo[1]);
            }
        }

        List<ResolveInfo> infos = SdkInstance.getInstance().getContext().getPackageManager().queryIntentActivities(launchIntent, PackageManager.GET_RESOLVED_FILTER);
        if (infos != null && infos.size() > 0) {
            String dp = buildReportTag(strategy, "_dp_", "1", dpUrl);
            ProgressReport.reportCustomEvent(SdkInstance.getInstance().getContext(), reportEvent, dp);
            ContextManager.getInstance().getActiveActivity().startActivity(launchIntent);
        } else {
            String eq = buildReportTag(strategy, "_eq_", "0", dpUrl);
            ProgressReport.reportCustomEvent(SdkInstance.getInstance().getContext(), reportEvent, eq);

            try {
                String dp = buildReportTag(strategy, "_dp_", "0", dpUrl);
                ProgressReport.reportCustomEvent(SdkInstance.getInstance().getContext(), reportEvent, dp);
                ContextManager.getInstance().getActiveActivity().startActivity(launchIntent);
            } catch (Exception e) {
                e.printStackTrace();
                String ex = buildReportTag(strategy, "_ex_", "0", dpUrl);
                ProgressReport.reportCustomEvent(SdkInstance.getInstance().getContext(), reportEvent, ex);
            }
        }

    }

    public boolean isLaunchAllowed() {
        boolean isLaunchAllowed = false;
        // This returns false until setStrategy has been given a strategy.
        if (strategy != null) {
            isLaunchAllowed = launchLimiter != null && launchLimiter.isUnderLimit(strategy.getStrategyID());
        }
        return isLaunchAllowed;
    }

    public void stop() {
        if (launchLimiter != null) {
            launchLimiter.stop();
        }
    }

    /**
     * This walks the shared itemList and removes from it every item that is null, has empty info,
     * or has reached its limit. It returns null once the list is empty. The item it returns stays
     * at the head, so its count is checked again on the next request.
     */
    private String getLaunchUrl(LinkedList<StrategyEntry.StrategyItemEntry> itemList) {
        // This resets rpkId for each request, so it does not carry over from an earlier item.
        rpkId = "0_0";
        if (itemList != null && itemList.size() > 0) {
            StrategyEntry.StrategyItemEntry item = itemList.getFirst();
            if (item != null && StringUtil.isNotEmptyString(item.getItemInfo())) {
                String itemUrl = item.getItemInfo();
                String itemKey = itemUrl.contains("?") ? itemUrl.substring(0, itemUrl.indexOf("?")) + strategy.getStrategyID() : itemUrl;
                itemKey = DigestUtil.encode(itemKey);
                launchCount = LaunchCounterStore.getCount(SdkInstance.getInstance().getContext(), "dpquick", itemKey, 0);
                if (launchCount < item.getItemLimit()) {
                    return resolveUrlForApn(item.getItemApn(), itemUrl);
                }
            }
            // 当前条目不可用或已达上限，尝试下一条
            itemList.removeFirst();
            return getLaunchUrl(itemList);
        }
        return null;
    }

    /**
     * For apn 113 the URL is returned unchanged and unsigned, and rpkId stays "0_0". Any other URL
     * gets "&" or "?" added so the signed parameters join as a query.
     */
    private String resolveUrlForApn(int apn, String url) {
        if (apn == apnCode) {
            return url;
        } else {
            rpkId = "0_0";
            if (StringUtil.isNotEmptyString(url)) {
                if (url.contains("?")) {
                    LinkedHashMap<String, String> queryMap = parseQueryParams(url, "&");
                    if (queryMap != null) {
                        // This is null when the query has no "q" key.
                        rpkId = queryMap.get("q");

                        String revise = queryMap.get("revise");
                        if (StringUtil.isNotEmptyString(revise)) {
                            url = revise;
                        }
                    }

                    return signUrl(url + "&");
                } else {
                    return signUrl(url + "?");
                }
            }
        }
        return null;
    }

    /**
     * This keeps everything up to and including the last "?" and then writes out the map again as
     * key=value pairs. For example, "p?a=1&b=xy" comes from the map {a=1, b=xy}. An empty or null
     * map returns url unchanged.
     */
    private String rebuildQuery(String url, LinkedHashMap<String, String> queryMap) {
        String baseUrl = url.substring(0, url.lastIndexOf("?") + 1);
        if (queryMap != null && queryMap.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = queryMap.entrySet().iterator();
            StringBuilder builder = new StringBuilder(baseUrl);
            while (iterator.hasNext()) {
                Map.Entry<String, String> item = iterator.next();
                builder.append(item.getKey()).append("=").append(item.getValue()).append("&");
            }
            return builder.substring(0, builder.length() - 1);
        }
        return url;
    }

    /**
     * Returns null unless there is a "?" and the text after the last "?" contains the separator.
     * For example, "a?q=1" has no "&", so it gives null. Parameters without "=" are dropped. A
     * repeated key keeps its first position and takes the last value.
     */
    private LinkedHashMap<String, String> parseQueryParams(String url, String separator) {
        LinkedHashMap<String, String> queryMap = null;
        if (url != null && url.length() > 0 && url.contains("?")) {
            // 在获取之前，先替换"@"为"&"
            String query = url.substring(url.lastIndexOf("?") + 1).replace("@", "&");
            if (query != null && query.contains(separator)) {
                String[] params = query.split(separator);
                if (params != null && params.length > 0) {
                    queryMap = new LinkedHashMap<>();
                    boolean isReplace = false;
                    for (String param : params) {
                        if (param.contains("=")) {
                            String[] nameAndValue = param.split("=");
                            if (nameAndValue != null && nameAndValue.length > 0) {
                                String name = nameAndValue[0];
                                String value = nameAndValue.length == 2 ? nameAndValue[1] : "";
                                // With more than one "=", the parts after the name are joined with
                                // nothing between them, so "u=a=b" gives "ab". Then "revise" is
                                // set.
                                if (nameAndValue.length > 2) {
                                    StringBuilder builder = new StringBuilder();
                                    for (int i = 1; i < nameAndValue.length; i++) {
                                        builder.append(nameAndValue[i]);
                                    }
                                    value = builder.toString();
                                    isReplace = true;
                                }
                                queryMap.put(name, value);
                            }
                        }
                    }
                    // "revise" is added only after the loop, so it does not end up inside the URL
                    // that rebuildQuery builds.
                    if (isReplace) {
                        queryMap.put("revise", rebuildQuery(url, queryMap));
                    }
                }
            }
        }
        return queryMap;
    }

    private String signUrl(final String dpUrl) {
        Map<String, String> signMap = new HashMap<>();

        String avid = ConfigUtil.getValue(SdkInstance.getInstance().getContext(), "appID");
        String cid = ConfigUtil.getValue(SdkInstance.getInstance().getContext(), "companyID");
        String oaid = IdentifierProvider.getOaid(SdkInstance.getInstance().getContext());
        String uuid = IdentifierProvider.getUuid(SdkInstance.getInstance().getContext());
        String ve = ConfigUtil.getVersion(SdkInstance.getInstance().getContext());

        signMap.put("avid", avid);
        signMap.put("cid", cid);
        signMap.put("oaid", oaid);
        signMap.put("uuid", uuid);
        signMap.put("ve", ve);
        if (strategy != null) {
            // "close" is "1" only for strategy "2002".
            boolean is2002 = "2002".equals(strategy.getStrategyID());
            String statusStr = is2002 ? "1" : "0";
            signMap.put("close", statusStr);
        } else {
            signMap.put("close", "0");
        }

        signMap.put("trackcode", trackCode);

        long timeStamp = System.currentTimeMillis();
        signMap.put("ts", "" + timeStamp);

        // 遍历键值对，并按键名进行排序
        String[] keyArray = signMap.keySet().toArray(new String[0]);
        List<String> keyList = Arrays.asList(keyArray);
        Collections.sort(keyList);

        // 将所有数据组建成一个特定的字符串
        StringBuilder keyBuffer = new StringBuilder();
        for (String key : keyList) {
            keyBuffer.append(key).append("=").append(signMap.get(key)).append("&");
        }

        // 拼接参数
        String paramString = keyBuffer.append("key=" + "SIGN_KEY_PLACEHOLDER").toString();
        // 字符串签名
        String scStr = DigestUtil.sign(paramString);

        // The cut at the last "&" drops the "key=..." part, so only the pairs before it and "sc"
        // go into the URL. For example, "avid=A&...&ts=T&key=K" becomes
        // "avid=A&...&ts=T&sc=<signature>".
        return dpUrl + paramString.substring(0, paramString.lastIndexOf("&") + 1) + "sc=" + scStr;
    }

    private String buildReportTag(StrategyEntry strategy, String eqOrDp, String status, String dpUrl) {
        // 格式：rpkId_策略ID + eq/dp/ex + trackCode_状态_参数1@参数2
        String strategyId = strategy != null ? strategy.getStrategyID() : "";
        // With no "?", indexOf gives -1, so the whole URL is used. Example: rpkId "0_0", strategy
        // "2002", "_dp_", trackCode T, status "1" and URL "h?x=1&y_z=2" give
        // "0_02002_dp_T_1_x:1@y@z:2".
        String dpUrlTemp = StringUtil.isNotEmptyString(dpUrl) ? dpUrl.substring(dpUrl.indexOf("?") + 1).replace("&", "@").replace("_", "@").replace("=", ":") : "";

        StringBuilder reportLog = new StringBuilder();
        reportLog.append(rpkId).append("_").append(strategyId).append(eqOrDp).append(trackCode).append("_").append(status).append("_").append(dpUrlTemp);
        return reportLog.toString();

    }
}
