// Stand-in for the JiaXin customer-service IM SDK (com.jxccp, not served): the IM service, kept in
// this process. Its state is what the real service would hold: the app key the SDK was set up
// with, the accounts and tokens it accepts, the workgroups of each sub-organisation and the unread
// count of the message box. Answers are posted to the main looper, as a network answer would come
// later. It starts out holding one demo tenant, so that a run against the backend stand-in can log
// in: the account the backend hands out for "demo-token" and two workgroups of sub-organisation
// "ydh" (the app's jx_appkey is "ydh#agents").
package com.jxccp.im.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jxccp.im.callback.JXEventListner;
import com.jxccp.im.callback.JXLoginCallback;
import com.jxccp.im.chat.mcs.entity.JXWorkgroup;
import com.jxccp.im.exception.JXException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class JXImManager {

    private static final JXImManager instance = new JXImManager();

    private String appKey;

    public static JXImManager getInstance() {
        return instance;
    }

    /**
     * Sets the SDK up with the app key of the customer-service account, in the form "suborg#app".
     */
    public void init(Context context, String appKey) {
        this.appKey = appKey;
    }

    /**
     * The app key given to init, or "" when the SDK was not set up.
     */
    public String getAppKey() {
        return appKey == null ? "" : appKey;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Login {

        /** The SDK was set up without an app key. */
        public static final int ERROR_APPKEY_NOT_EXIST = 1013;
        /** The user is unknown or the token is not the one the service accepts for the user. */
        public static final int ERROR_TOKEN_INVALID = 1014;

        private static final Login instance = new Login();

        private final Map<String, String> tokens = new HashMap<>();
        private volatile String loginUser;

        {
            tokens.put("jx_demo", "jx-demo-token");
        }

        public static Login getInstance() {
            return instance;
        }

        /**
         * Makes the service accept token for username.
         */
        public synchronized void setAccount(String username, String token) {
            tokens.put(username, token);
        }

        public boolean isLogin() {
            return loginUser != null;
        }

        public void loginByToken(final String username, String nickname, final String token, final JXLoginCallback callback) {
            post(new Runnable() {
                @Override
                public void run() {
                    String accepted;
                    synchronized (Login.this) {
                        accepted = tokens.get(username);
                    }
                    if (TextUtils.isEmpty(JXImManager.getInstance().appKey)) {
                        callback.onError(ERROR_APPKEY_NOT_EXIST, "app key does not exist");
                    } else if (accepted == null || !accepted.equals(token)) {
                        loginUser = null;
                        callback.onError(ERROR_TOKEN_INVALID, "invalid token for " + username);
                    } else {
                        loginUser = username;
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    public static class Message {

        private static final Message instance = new Message();

        private final List<JXEventListner> listeners = new CopyOnWriteArrayList<>();
        private volatile int messageBoxUnreadCount;

        public static Message getInstance() {
            return instance;
        }

        public void registerEventListener(JXEventListner listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        public void removeEventListener(JXEventListner listener) {
            listeners.remove(listener);
        }

        /**
         * A message arrives in the message box: the unread count grows and every listener hears
         * MESSAGE_PUSH.
         */
        public void pushMessage() {
            messageBoxUnreadCount++;
            JXEventNotifier notifier = new JXEventNotifier(JXEventNotifier.Event.MESSAGE_PUSH);
            for (JXEventListner listener : listeners) {
                listener.onEvent(notifier);
            }
        }

        public int getMessageBoxUnreadCount() {
            return messageBoxUnreadCount;
        }
    }

    public static class McsUser {

        private static final McsUser instance = new McsUser();

        private final Map<String, List<JXWorkgroup>> workgroups = new HashMap<>();
        private final Map<String, JXWorkgroup> lastWorkgroups = new HashMap<>();

        {
            workgroups.put("ydh", Arrays.asList(new JXWorkgroup("ydh_presale", "售前咨询"), new JXWorkgroup("ydh_aftersale", "售后服务")));
        }

        public static McsUser getInstance() {
            return instance;
        }

        /**
         * The workgroups the service holds for a sub-organisation; forgets the one last chatted with.
         */
        public synchronized void setWorkgroups(String suborgId, List<JXWorkgroup> groups) {
            workgroups.put(suborgId, new ArrayList<>(groups));
            lastWorkgroups.remove(suborgId);
        }

        /**
         * Remembers the workgroup of the sub-organisation the user last chatted with.
         */
        public synchronized void setLastWorkgroup(String suborgId, String mcsId) {
            List<JXWorkgroup> groups = workgroups.get(suborgId);
            if (groups == null) {
                return;
            }
            for (JXWorkgroup group : groups) {
                if (group.getMcsId().equals(mcsId)) {
                    lastWorkgroups.put(suborgId, group);
                }
            }
        }

        /**
         * The remembered workgroup, which needs no new request, or null when the list must be asked
         * for.
         */
        public synchronized JXWorkgroup isNeedRequest(String suborgId) {
            return lastWorkgroups.get(suborgId);
        }

        public synchronized List<JXWorkgroup> getCustomerServices(String suborgId) throws JXException {
            if (!Login.getInstance().isLogin()) {
                throw new JXException("not logged in");
            }
            List<JXWorkgroup> groups = workgroups.get(suborgId);
            if (groups == null) {
                throw new JXException("no workgroups for " + suborgId);
            }
            return new ArrayList<>(groups);
        }
    }
}
