package com.elnora.ydh.agents.http;

import android.net.Uri;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.app.AppApplication;

/**
 * URLs of the backend, built over the base URL setting (string resource server_base_url).
 */
public class HttpConstants {

    private HttpConstants() {
    }

    public static String getBaseUrl() {
        // AppApplication must be created first, because getAppApplication returns null before its
        // onCreate.
        return AppApplication.getAppApplication().getString(R.string.server_base_url);
    }

    /**
     * 检查更新
     */
    public static String getUpdateUrl() {
        // server_base_url must end with a slash, since paths are appended to it directly.
        return getBaseUrl() + "app/update";
    }

    /**
     * 打印模板列表, of the given template type and status
     */
    public static String getPrintModeList(String type, String status) {
        return getBaseUrl() + "print/template/list?type=" + encode(type) + "&status=" + encode(status);
    }

    /**
     * 订单打印数据; a null or -1 template id means the system default template.
     */
    public static String getPrintInfo(Long printModelId, String orderNum) {
        // printModelId is not encoded. Null sends an empty value, and -1 is sent as "-1".
        return getBaseUrl() + "print/order/info?printModelId=" + (printModelId == null ? "" : printModelId)
                + "&orderNum=" + encode(orderNum);
    }

    /**
     * 客服用户 of the account that holds the token
     */
    public static String getJiaXinUserUrl(String accessToken) {
        return getBaseUrl() + "customer/service/user?access_token=" + encode(accessToken);
    }

    /**
     * 注销推送: unbinds the push client id from the account
     */
    public static String getPushLogoutUrl(String accessToken, String clientId) {
        return getBaseUrl() + "push/logout?access_token=" + encode(accessToken) + "&clientId=" + encode(clientId);
    }

    private static String encode(String value) {
        // Null becomes an empty value. Uri.encode escapes & and =, so a value cannot split the
        // query.
        return value == null ? "" : Uri.encode(value);
    }
}
