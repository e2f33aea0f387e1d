// Stand-in for the JiaXin customer-service IM SDK (com.jxccp, not served): the answer to a login.
package com.jxccp.im.callback;

public interface JXLoginCallback {

    void onSuccess();

    void onError(int code, String reason);
}
