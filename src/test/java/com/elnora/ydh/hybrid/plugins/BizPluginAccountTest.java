/*
 * Runs BizPlugin actions through the base class's run helper and compares the results with what
 * the preference store and UserDataManager hold. Each result is the page's answer: "ok " or "error
 * " followed by the message. Setting the account checks its fields one by one and stores nothing
 * when a check fails. Reading the account, the logout flag, token updates, store info, gesture
 * status, channel, brand, app type and tracking data are each checked against their exact JSON or
 * text.
 */
package com.elnora.ydh.hybrid.plugins;

import android.os.Bundle;

import com.elnora.ydh.agents.data.bean.UserAccountVo;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.SharedPrefUtils;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's account, store and app data: BizPlugin actions that only read and write the app's state. */
public class BizPluginAccountTest extends BizPluginTestBase {

    /**
     * The three string fields that pass validation, reused as a prefix by the later cases.
     */
    private static final String ACCOUNT = "\"userName\":\"alice\",\"accessToken\":\"t1\",\"accountType\":\"agent\"";

    private SharedPrefUtils prefs() {
        return SharedPrefUtils.getInstance(activity);
    }

    @Test
    public void setAccountDataNamesEachMissingOrBlankField() {
        // Each row is an input and its expected message. Each row adds one more valid field than
        // the row before, so the rows show the order of the checks: presence first, then
        // blankness, ending with expiresIn, where 0 is rejected.
        String[][] cases = {
                {"{}", "请传入userName"},
                {"{\"userName\":\" \"}", "userName不能为空"},
                {"{\"userName\":\"alice\"}", "请传入accessToken"},
                {"{\"userName\":\"alice\",\"accessToken\":\"\"}", "accessToken不能为空"},
                {"{\"userName\":\"alice\",\"accessToken\":\"t1\"}", "请传入accountType"},
                {"{\"userName\":\"alice\",\"accessToken\":\"t1\",\"accountType\":\" \"}", "accountType不能为空"},
                {"{" + ACCOUNT + "}", "请传入expiresIn"},
                {"{" + ACCOUNT + ",\"expiresIn\":0}", "expiresIn值无效"},
        };
        for (String[] c : cases) {
            // The input is used as the assertion message so a failing row can be identified.
            assertEquals(c[0], "error " + c[1], run("setAccountData", c[0]));
        }
        // None of the rejected inputs may leave an account behind.
        assertNull(prefs().getString("userAccountInfo"));
    }

    @Test
    public void setAccountDataStoresTheAccountWhichGetAccountDataAndGetLogoutDataAnswer() throws Exception {
        UserAccountVo before = new UserAccountVo("alice", 10, "t0", "agent", 1, "9", false);
        before.setGroupAccount("group-7");
        prefs().putObject("userAccountInfo", before);
        prefs().putBoolean("isLogout", true);
        assertEquals("ok {\"accessToken\":\"t0\",\"userName\":\"alice\",\"accountType\":\"agent\",\"isExperience\":false,"
                + "\"groupAccount\":\"group-7\",\"expiresIn\":0}", run("getAccountData", "{}"));
        assertEquals("ok {\"isLogout\":true}", run("getLogoutData", "{}"));

        // Setting an account clears the logout flag. When the input has no groupAccount, the one
        // from the earlier account is kept.
        assertEquals("ok 获取登录信息成功", run("setAccountData", "{" + ACCOUNT + ",\"expiresIn\":7200,\"dbid\":\"9\"}"));
        assertEquals("ok {\"isLogout\":false}", run("getLogoutData", "{}"));
        assertEquals("ok {\"accessToken\":\"t1\",\"userName\":\"alice\",\"accountType\":\"agent\",\"isExperience\":false,"
                + "\"groupAccount\":\"group-7\",\"expiresIn\":7200}", run("getAccountData", "{}"));

        // experience mode: the demo account keeps the name of who was signed in
        run("setAccountData", "{\"userName\":\"demo\",\"accessToken\":\"t2\",\"accountType\":\"agent\",\"expiresIn\":60,"
                + "\"isExperience\":true,\"groupAccount\":\"\"}");
        // loginName is read from the raw stored JSON; it holds the earlier user's name while the
        // manager's userName becomes demo.
        JSONObject stored = new JSONObject(prefs().getString("userAccountInfo"));
        assertEquals("alice", stored.getString("loginName"));
        assertEquals("demo", UserDataManager.getInstance(activity).getUserName());
        assertTrue(UserDataManager.getInstance(activity).isExperience());
        // An empty groupAccount in the input replaces the stored one, unlike the absent field
        // earlier.
        assertEquals("", UserDataManager.getInstance(activity).getGroupAccount());
    }

    @Test
    public void updateTokenNeedsAStoredAccountAndBothValues() {
        // With no stored account, the update fails before its fields are checked.
        assertEquals("error token更新失败", run("updateToken", "{\"accessToken\":\"t2\",\"expiresIn\":60}"));
        prefs().putObject("userAccountInfo", new UserAccountVo("alice", 10, "t1", "agent", 1, "9", false));
        assertEquals("error 请传入accessToken", run("updateToken", "{\"expiresIn\":60}"));
        assertEquals("error 请传入expiresIn", run("updateToken", "{\"accessToken\":\"t2\"}"));

        // Taken before the call, so the stored start time can be shown to be no older than the
        // update.
        long before = System.currentTimeMillis();
        assertEquals("ok token更新成功", run("updateToken", "{\"accessToken\":\"t2\",\"expiresIn\":60}"));
        UserDataManager manager = UserDataManager.getInstance(activity);
        assertEquals("t2", manager.getAccessToken());
        assertEquals(60, manager.getExpiresIn());
        assertTrue(manager.getStartTime() >= before);
    }

    @Test
    public void storeInfoRoundTrips() {
        assertEquals("ok 设置店铺信息成功", run("setStoreInfo", "{\"groupType\":\"2\",\"subDbid\":\"31\"}"));
        assertEquals("ok {\"groupType\":\"2\",\"subDbid\":\"31\"}", run("getStoreInfo", "{}"));
    }

    @Test
    public void gesturePasswordStatusTellsUnsetEnabledAndDisabled() {
        prefs().putObject("userAccountInfo", new UserAccountVo("alice", 10, "t1", "agent", 1, "9", false));
        UserDataManager manager = UserDataManager.getInstance(activity);
        // "-1" means no gesture password is set. Setting one with the flag true gives "1", and
        // disabling the lock gives "0".
        assertEquals("ok {\"gestureStatus\":\"-1\"}", run("getGesturePasswordStatus", "{}"));
        manager.setLockPassword("0124", true);
        assertEquals("ok {\"gestureStatus\":\"1\"}", run("getGesturePasswordStatus", "{}"));
        manager.setLockEnable(false);
        assertEquals("ok {\"gestureStatus\":\"0\"}", run("getGesturePasswordStatus", "{}"));
    }

    @Test
    public void appValuesAnswerChannelBrandMoldAndGrowingData() throws Exception {
        assertEquals("ok {\"channelID\":\"610100100010100001\",\"channelName\":\"dinghuo123\"}", run("getChannelValue", "{}"));
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "UMENG_HUAWEI_CHANNEL");
        // Changing the application's meta-data after install changes the channel answer, so the
        // action reads the meta-data on each call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals("ok {\"channelID\":\"612100100010100001\",\"channelName\":\"huaweisc\"}", run("getChannelValue", "{}"));

        assertEquals("ok {\"brandDbid\":\"1\",\"groupType\":\"0\"}", run("getBrandDbid", "{}"));
        assertEquals("ok {\"type\":\"3\"}", run("getAPPMold", "{}"));
        assertEquals("ok OK", run("setGrowingCSData", "{\"userId\":\"alice\"}"));
    }

    @Test
    public void anUnknownActionFailsWithTheApiUsageMessage() {
        assertEquals("error 发生异常，请检查API使用是否正确", run("noSuchAction", "{}"));
    }
}
