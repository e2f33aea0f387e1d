/*
 * Holds one update decision from the server and builds it from the JSON response. The public parse
 * accepts only code 200, unwraps an optional "data" object, and fills fields only when
 * isAllowUpdate is true. The md5 key it derives names the downloaded files, so a change to the
 * URL, version code or version name gives a new file.
 */
package com.elnora.update;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新信息
 */

public class UpdateInfo implements Serializable {
    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_MOBILE = 2;
    public static final int NET_TYPE_ALL = 3;
    public static final int STRATEGY_OPTIONAL = 1;
    public static final int STRATEGY_FORCE = 2;

    public static final int UPDATE_MODE_COMPANY = 1;
    public static final int UPDATE_MODE_BUGLY = 2;

    public boolean isAllowUpdate;
    public int updateMode;
    public int updateStrategy;
    public String apkUrl;
    public int fileSize;
    public int netType;
    public String newFeature;
    public String title;
    public int versionCode;
    public String versionName;

    public String md5;

    public static UpdateInfo parse(String json) throws JSONException {
        UpdateInfo updateInfo = null;
        JSONObject jsonObj = new JSONObject(json);
        // A missing or non-numeric code becomes 0, so parse returns null.
        int code = jsonObj.optInt("code", 0);
        if(code == 200){
            // The payload may sit under "data" or at the top level. For example,
            // {"code":200,"isAllowUpdate":true} is read from the root object.
            if(jsonObj.has("data")){
                jsonObj = jsonObj.getJSONObject("data");
            }
            updateInfo = parse(jsonObj);
        }
        return updateInfo;
    }

    private static UpdateInfo parse(JSONObject jsonObj) {
        UpdateInfo updateInfo = new UpdateInfo();
        if(jsonObj != null){
            updateInfo.isAllowUpdate = jsonObj.optBoolean("isAllowUpdate", false);
            // When updates are not allowed, every other field keeps its Java default (0 or null),
            // including md5.
            if(updateInfo.isAllowUpdate){
                // A missing updateMode defaults to UPDATE_MODE_BUGLY, and a missing netType
                // defaults to NET_TYPE_WIFI.
                updateInfo.updateMode = jsonObj.optInt("updateMode", UPDATE_MODE_BUGLY);
                updateInfo.updateStrategy = jsonObj.optInt("updateStrategy", STRATEGY_OPTIONAL);
                // optString yields an empty string for a missing key, so the string fields are
                // non-null here.
                updateInfo.apkUrl = jsonObj.optString("apkUrl");
                updateInfo.fileSize = jsonObj.optInt("fileSize", 0);
                updateInfo.netType = jsonObj.optInt("netType", NET_TYPE_WIFI);
                updateInfo.newFeature = jsonObj.optString("newFeature");
                updateInfo.title = jsonObj.optString("title");
                updateInfo.versionCode = jsonObj.optInt("versionCode", 1);
                updateInfo.versionName = jsonObj.optString("versionName");

                // The key hashes the three values concatenated. For example, apkUrl "a.apk",
                // versionCode 3 and versionName "1.2" hash the string "a.apk31.2".
                updateInfo.md5 = UpdateUtils.md5(updateInfo.apkUrl + updateInfo.versionCode + updateInfo.versionName);
            }
        }
        return updateInfo;
    }

    @Override
    public String toString() {
        // Logged by UpdateAgent when a check result arrives.
        return "UpdateInfo{" +
                "isAllowUpdate=" + isAllowUpdate +
                ", updateMode=" + updateMode +
                ", updateStrategy=" + updateStrategy +
                ", apkUrl='" + apkUrl + '\'' +
                ", fileSize=" + fileSize +
                ", netType=" + netType +
                ", newFeature='" + newFeature + '\'' +
                ", title='" + title + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
