// Stand-in for the JiaXin customer-service IM SDK (com.jxccp, not served): a failed IM request.
package com.jxccp.im.exception;

public class JXException extends Exception {

    public JXException(String message) {
        super(message);
    }
}
