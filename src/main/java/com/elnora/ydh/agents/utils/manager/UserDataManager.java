/*
 * Reads and updates the signed-in account and the per-user gesture-lock state, all kept in
 * SharedPrefUtils. Account getters and setters load the object stored under the key
 * userAccountInfo on every call and write it back after a change, so nothing is cached in memory.
 * Lock data is stored under the current user name, and the "app locked" flag under a key built
 * from that name, so all lock methods depend on getUserName. A lock can only take effect while the
 * lock is enabled: lockApp and isAppLocked both check isLockEnable first.
 */
package com.elnora.ydh.agents.utils.manager;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.elnora.ydh.agents.data.bean.MsgResonse;
import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.data.bean.UserGesturePasswordVo;
import com.elnora.ydh.agents.data.bean.base.MResponse;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.http.HttpUtil;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;
import com.elnora.ydh.agents.utils.simple.StringUtils;

public class UserDataManager {

    private static final String TAG = "UserDataManager";

    /**
     * Created by the first getInstance call and reused afterwards, so the context passed in later
     * calls is ignored.
     */
    private static UserDataManager _instance = null;
    protected Context context;

    public static UserDataManager getInstance(Context context) {

        if (_instance == null) {
            _instance = new UserDataManager(context);
        }
        return _instance;
    }

    public UserDataManager(Context context) {
        // Holds the application context so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public boolean isLogin() {
        boolean ret = false;

        /** 从SharedPreferences读取当前登录用户，有token且在主页时视为已登录 **/
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        Log.d(TAG, "initAppData: vo:" + vo);
        if (vo != null) {
            String accessToken = vo.getAccessToken();
            boolean isInMain = vo.isInMain();
            Log.d(TAG, "executeSetAccountData " + " " + "initAppData: inMain:" + isInMain);
            // A stored token alone is not enough: the user also has to be flagged as in the main
            // screen.
            if (!StringUtils.isSpace(accessToken) && isInMain) {
                ret = true;
            }
        }

        return ret;
    }

    public String getUserName() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        if (vo == null) {
            return null;
        }

        return vo.getUserName();
    }

    public String getPushClientId() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        if (vo == null) {
            return null;
        }

        return vo.getPushClientId();
    }

    /**
     * 账号类型
     *
     * @return
     */
    public String getAccountType() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        if (vo == null) {
            return "";
        }

        return vo.getAccountType() == null ? "" : vo.getAccountType();
    }

    public String getDbid() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        // A missing account gives an empty string, but a stored account can still return null from
        // getDbid.
        if (vo == null) {
            return "";
        }

        return vo.getDbid();
    }

    public long getStartTime() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        // With no account or a start time of 0 the current time is returned, so a caller that
        // subtracts it from now gets 0 rather than the full epoch time.
        if (vo == null) {
            return System.currentTimeMillis();
        }

        long startTime = vo.getStartTime();
        if (startTime == 0) {
            return System.currentTimeMillis();
        }

        return startTime;
    }

    public String getAccessToken() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        if (vo == null) {
            return null;
        }

        return vo.getAccessToken();
    }

    public long getExpiresIn() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        if (vo == null) {
            return 0;
        }

        return vo.getExpiresIn();
    }

    public boolean isExperience() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        if (vo == null) {
            return false;
        }

        return vo.isExperience();
    }

    public String getGroupAccount() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);
        if (vo == null) {
            return null;
        }

        return vo.getGroupAccount();
    }

    /**
     * Keeps the stored account (user name, push client id and so on) but drops the token and the
     * in-main flag, so isLogin becomes false.
     */
    public void clearCurrentUser() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);

        if (vo != null) {
            vo.setInMain(false);
            vo.setAccessToken(null);
        }

        prefUtils.putObject("userAccountInfo", vo);
    }

    public void clearPush() {
        /** 清除推送信息 **/
        // 注销账号时停止个推SDK引擎
        if (PushManager.getInstance().isPushTurnedOn(context)) {
            PushManager.getInstance().turnOffPush(context);
        }
        // 注销销毁推送ID
        String url = HttpConstants.getPushLogoutUrl(getAccessToken(), getPushClientId());
        // The request id 4 is passed through to the listener, and both callbacks ignore the
        // outcome.
        HttpUtil.getInstance().get(url, null, 4,
                MsgResonse.class, new HttpUtil.NetResponseListener() {
                    @Override
                    public void onSuccess(MResponse response, int what) {

                    }

                    @Override
                    public void onFailed(int what) {

                    }
                });
    }


    /**
     * Does nothing when no account is stored; it never creates one.
     */
    public void setInMain(boolean inMain) {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);

        if (vo != null) {
            vo.setInMain(inMain);
            prefUtils.putObject("userAccountInfo", vo);
        }
    }

    public void setPushClientId(String pushClientId) {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        UserAccountVo vo = prefUtils.getObject("userAccountInfo",
                UserAccountVo.class);

        if (vo != null) {
            vo.setPushClientId(pushClientId);
            prefUtils.putObject("userAccountInfo", vo);
        }
    }

    public void setLockEnable(boolean enable) {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        // Lock data is keyed by user name, so with no user name there is no record to change.
        if (StringUtils.isSpace(getUserName())) {
            return;
        }

        // The gesture record shares the preference store with userAccountInfo and uses the raw
        // user name as its key.
        UserGesturePasswordVo vo = prefUtils.getObject(getUserName(),
                UserGesturePasswordVo.class);
        if (vo != null) {
            vo.setLockEnable(enable);
            prefUtils.putObject(getUserName(), vo);
        }
    }

    public boolean isLockEnable() {
        boolean lockEnable = false;
        // Any exception while reading the record is swallowed, and the lock is then reported as
        // disabled.
        try {
            SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
            if (StringUtils.isSpace(getUserName())) {
                return false;
            }

            UserGesturePasswordVo vo =
                    prefUtils.getObject(getUserName(), UserGesturePasswordVo.class);
            if (vo != null) {
                lockEnable = vo.isLockEnable();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lockEnable;
    }

    /**
     * 获取用户锁密码
     *
     * @return
     */
    public String getLockPassword() {
        String lockPassword = null;
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        if (StringUtils.isSpace(getUserName())) {
            return null;
        }

        UserGesturePasswordVo gesturePasswordVo =
                prefUtils.getObject(getUserName(), UserGesturePasswordVo.class);
        if (gesturePasswordVo == null) {
            return null;
        }

        lockPassword = gesturePasswordVo.getUserLockPassword();
        // A stored password without text is returned as null, so callers only need to check for
        // null.
        if (!StringUtils.hasText(lockPassword)) {
            lockPassword = null;
        }
        return lockPassword;
    }

    public void setLockPassword(String lockPassword, boolean lockEnable) {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        if (StringUtils.isSpace(getUserName())) {
            return;
        }

        UserGesturePasswordVo vo = prefUtils.getObject(getUserName(),
                UserGesturePasswordVo.class);
        long nowTime = System.currentTimeMillis();
        // On the first call for a user a new record is created, which also stores the user name in
        // it.
        if (vo == null) {
            vo = new UserGesturePasswordVo();
            vo.setCreateTime(nowTime);
            vo.setUserLockPassword(lockPassword);
            vo.setUserName(getUserName());
        }
        vo.setLockEnable(lockEnable);
        vo.setUserLockPassword(lockPassword);
        // Every save resets the create time to now, even when the record already existed.
        vo.setCreateTime(nowTime);
        prefUtils.putObject(getUserName(), vo);
    }

    public void clearCurrentUserLockPassword() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        if (StringUtils.isSpace(getUserName())) {
            return;
        }
        // Removes the whole gesture record for the user, then clears the locked flag so the app is
        // not left locked with no password.
        prefUtils.remove(getUserName());
        unlockApp();
    }

    /**
     * 判断当前应用是否锁定
     *
     * @return
     */
    public boolean isAppLocked() {
        boolean ret = false;
        if (isLockEnable()) {
            SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
            // The flag defaults to false when it has never been written.
            Boolean bRet = prefUtils.getBoolean(getLockAppKey(), false);
            if (bRet == null) {
                bRet = false;
            }
            ret = bRet;
        }
        return ret;
    }

    /**
     * 解锁App
     */
    public void unlockApp() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        // Always writes false, even when the lock is disabled.
        prefUtils.putBoolean(getLockAppKey(), false);
    }

    public void lockApp() {
        SharedPrefUtils prefUtils = SharedPrefUtils.getInstance(context);
        // Locking is skipped while the lock is disabled, so isAppLocked stays false.
        if (isLockEnable()) {
            prefUtils.putBoolean(getLockAppKey(), true);
        }
    }

    public String getLockAppKey() {
        String userName = null;
        userName = getUserName();
        String key = null;
        // Each user gets their own flag. For example, user name agent01 gives agent01_lockApp, and
        // no user name falls back to the shared key lockApp.
        if (StringUtils.isSpace(userName)) {
            key = "lockApp";
        } else {
            key = userName + "_" + "lockApp";
        }
        return key;
    }
}
