/*
 * Lazily builds and caches a lookup from UMENG_..._CHANNEL keys to RegisterUrlVo values, each made
 * from a numeric code string and a short label. The first call to getChannelData fills the shared
 * static map, and every later call returns that same instance. Any change a caller makes to the
 * returned map is therefore seen by all later callers.
 */
package com.elnora.ydh.hybrid.utils;

import com.elnora.ydh.agents.data.bean.RegisterUrlVo;

import java.util.HashMap;

public class MetaValueUtil {
    /**
     * Stays null until the first getChannelData call, then holds the single shared table.
     */
    static HashMap<String, RegisterUrlVo> map = null;

    public static HashMap<String, RegisterUrlVo> getChannelData() {
        // The eighteen puts below run only while the map is still null, so they run once per class
        // load rather than on every call.
        if (map == null) {
            map = new HashMap<>();

            map.put("UMENG_360_CHANNEL", new RegisterUrlVo("601100100010100001", "360sc"));
            map.put("UMENG_ANZHI_CHANNEL", new RegisterUrlVo("602100100010100001", "anzhisc"));
            map.put("UMENG_APPTAOBAO_CHANNEL", new RegisterUrlVo("605100100010100001", "TAOBAOsc"));
            map.put("UMENG_APPXIAOMI_CHANNEL", new RegisterUrlVo("606100100010100001", "xiaomisc"));
            map.put("UMENG_ASBAIDU_CHANNEL", new RegisterUrlVo("607100100010100001", "baidusc"));
            // This label is a single space, not an empty string, so a plain emptiness check on it
            // returns false.
            map.put("UMENG_BRAND_CHANNEL", new RegisterUrlVo("608100100010100001", " "));
            map.put("UMENG_DEVELOPMENT_CHANNEL", new RegisterUrlVo("609100100010100001", "DEVELOPMENT"));
            map.put("UMENG_DINGHUO123_CHANNEL", new RegisterUrlVo("610100100010100001", "dinghuo123"));
            map.put("UMENG_HUAWEI_CHANNEL", new RegisterUrlVo("612100100010100001", "huaweisc"));
            map.put("UMENG_MEIZU_CHANNEL", new RegisterUrlVo("613100100010100001", "meizusc"));
            map.put("UMENG_MYAPP_CHANNEL", new RegisterUrlVo("614100100010100001", "myappsc"));
            map.put("UMENG_TEST_CHANNEL", new RegisterUrlVo("615100100010100001", "test"));
            map.put("UMENG_SIMULATION_CHANNEL", new RegisterUrlVo("617100100010100001", "moni"));
            map.put("UMENG_SUNMI_CHANNEL", new RegisterUrlVo("618100100010100001", "shangmisc"));
            map.put("UMENG_OPPO_CHANNEL", new RegisterUrlVo("619100100010100001", "OPPOsc"));
            map.put("UMENG_VIVO_CHANNEL", new RegisterUrlVo("620100100010100001", "VIVOsc"));
            map.put("UMENG_LENOVO_CHANNEL", new RegisterUrlVo("621100100010100001", "lianxiangsc"));
            // This key differs from UMENG_MYAPP_CHANNEL only by the _AD part, and HashMap lookups
            // need the exact, case-sensitive key.
            map.put("UMENG_MYAPP_AD_CHANNEL", new RegisterUrlVo("614100100010100002", "myapp_ad"));
        }
        return map;
    }
}
