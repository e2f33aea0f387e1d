/*
 * Opens a customer service chat for the signed-in user through the JX IM library. initData
 * registers for IM events, works out the sub-organisation id and starts getJiaXinUser, which
 * fetches the chat account for the app's access token; loginJiaXing then logs in with that token.
 * After login, a remembered workgroup opens the chat directly; otherwise fetchWorkgroupFromServer
 * loads the workgroups and either opens the only one or lists them, so that onEnter opens the
 * chosen one. requestCustomerService starts the chat screen with the user's extra data as JSON and
 * closes this screen, and each failure along the way shows a message and closes it too. onResume
 * restarts the message box count task, and onDestroy detaches the listeners.
 */
package com.elnora.ydh.agents.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.app.AppApplication;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.agents.data.bean.JiaXingUser;
import com.elnora.ydh.agents.data.bean.JiaXingUserSo;
import com.elnora.ydh.agents.data.bean.base.MResponse;
import com.elnora.ydh.agents.http.HttpConstants;
import com.elnora.ydh.agents.http.HttpUtil;
import com.elnora.ydh.agents.utils.manager.UserDataManager;
import com.elnora.ydh.agents.utils.simple.JsonUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;
import com.jxccp.im.callback.JXEventListner;
import com.jxccp.im.callback.JXLoginCallback;
import com.jxccp.im.chat.manager.JXEventNotifier;
import com.jxccp.im.chat.manager.JXImManager;
import com.jxccp.im.chat.mcs.entity.JXWorkgroup;
import com.jxccp.im.exception.JXException;
import com.jxccp.ui.JXAccountHelper;
import com.jxccp.ui.JXUiHelper;
import com.jxccp.ui.service.JXMessageBoxService;
import com.jxccp.ui.view.JXChatUIActivity;
import com.jxccp.ui.view.JXLeaveMsgActivity;
import com.jxccp.ui.view.adapter.JXWorkGroupAdapter;

import java.util.List;

public class ToolJiaXinInitActivity extends BaseSimpleActivity implements JXWorkGroupAdapter.OnEnterGroupListener, JXMessageBoxService.MessageBoxListener, JXEventListner {

    private ListView groupListView;

    /**
     * Task that counts unread message box items; it is replaced on each onResume and detached in
     * onDestroy.
     */
    private JXMessageBoxService currentMessageBoxService;

    /**
     * Set by the user request and read later by requestCustomerService to build the chat's extra
     * data.
     */
    private JiaXingUser jiaXingUser;

    @Override
    protected int initLayout() {
        return R.layout.activity_tool_jia_xin_init;
    }

    @Override
    protected void initView() {

        groupListView = (ListView) findViewById(R.id.lv_groups);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // 注册监听事件
        JXImManager.Message.getInstance().registerEventListener(this);

        // 初始化x-suborgid
        String suborgid = getIntent().getStringExtra("EXTRA_SUBORG_ID_KEY");
        // Without an id from the intent, the part of the app key before the first "#" is used, or
        // the whole key if it has none; for the key "abc#xyz" the id becomes "abc".
        if (TextUtils.isEmpty(suborgid)) {
            String appkey = JXImManager.getInstance().getAppKey();
            int index = appkey.indexOf("#");
            if (index > -1) {
                suborgid = appkey.substring(0, index);
            } else {
                suborgid = appkey;
            }
        }

        Log.d(TAG, "initData: "+"suborgId="+suborgid);

        // Stored in the UI helper because both the remembered-workgroup check and the workgroup
        // fetch read it back from there.
        JXUiHelper.getInstance().setSuborgId(suborgid);

        getJiaXinUser();
    }

    private void getJiaXinUser() {
        // The progress dialog stays up until login succeeds; the failure paths close the screen
        // instead.
        toShowDialogProgress("获取客服类型");

        String url = HttpConstants.getJiaXinUserUrl(UserDataManager.getInstance(AppApplication.getAppApplication()).getAccessToken());

        // Request code 5 tags this call; the response is parsed as JiaXingUserSo, and its data
        // field is cast to JiaXingUser.
        HttpUtil.getInstance().get(url, null, 5, JiaXingUserSo.class, new HttpUtil.NetResponseListener() {
            @Override
            public void onSuccess(MResponse mResponse, int requestCode) {
                jiaXingUser = (JiaXingUser) mResponse.data;

                loginJiaXing(jiaXingUser);
            }

            @Override
            public void onFailed(int requestCode) {
                ToastUtils.showLongToastSafe(getString(R.string.jx_request_customerFailed));
                finish();
            }
        });
    }

    /**
     * 发起登录和客服请求。
     *
     * @param jiaXingUser
     */
    private void loginJiaXing(JiaXingUser jiaXingUser) {

        // Without a user there is nothing to log in with: as on a failed request, the screen
        // closes.
        if (jiaXingUser != null) {

            // Logs in with the account name, user name and token taken from the fetched user.
            JXImManager.Login.getInstance().loginByToken(jiaXingUser.jiaXinUserName, jiaXingUser.userName,
                    jiaXingUser.token, new JXLoginCallback() {
                        @Override
                        public void onSuccess() {
                            // A non-null result is a workgroup already known for this
                            // sub-organisation, so the list step is skipped; null means the
                            // workgroups must be fetched.
                            JXWorkgroup lastWorkgroup = JXImManager.McsUser.getInstance().isNeedRequest(JXUiHelper.getInstance().getSuborgId());
                            if (lastWorkgroup == null) {
                                fetchWorkgroupFromServer();
                            } else {
                                requestCustomerService(lastWorkgroup.getMcsId(), lastWorkgroup.getDisplayName());
                            }

                            // Dismissed through runOnUiThread so that it happens on the UI thread
                            // whichever thread runs this callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toDismissDialogProgress();
                                }
                            });
                        }

                        @Override
                        public void onError(int code, String reason) {
                            // Code 1013 gets the app-key message and every other code gets the
                            // general failure message; both close the screen.
                            if (code == 1013) {
                                ToastUtils.showLongToastSafe(R.string.jx_appkey_not_exist);
                                finish();
                            } else {
                                ToastUtils.showLongToastSafe(R.string.jx_request_customerFailed);
                                finish();
                            }
                        }
                    });
        } else {
            ToastUtils.showLongToastSafe(getString(R.string.jx_request_customerFailed));
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 控制主页面中留言的unread数量
        setUpBadgeUnread(JXUiHelper.getInstance().getMessageBoxUnreadCount());

        // Any earlier task has its listener removed and is cancelled before a new one starts, so
        // only the newest task reports counts back here.
        synchronized (JXMessageBoxService.class) {
            if (currentMessageBoxService == null) {
                currentMessageBoxService = new JXMessageBoxService();
                currentMessageBoxService.setMessageBoxListener(this);
            } else {
                currentMessageBoxService.setMessageBoxListener(null);
                currentMessageBoxService.cancel(true);
                currentMessageBoxService = new JXMessageBoxService();
                currentMessageBoxService.setMessageBoxListener(this);
            }
            currentMessageBoxService.execute();
        }
    }

    private void requestCustomerService(final String workgroupId, final String displayName) {
        // Wrapped in runOnUiThread because it is reached from the login callback and the workgroup
        // fetch as well as from list clicks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Bundles the user's sign, dbid, name and type with the fixed client value and
                // empty page title, then passes them to the chat screen as JSON.
                ExtendData extendData = new ExtendData(jiaXingUser.sign, jiaXingUser.dbid, jiaXingUser.userName, jiaXingUser.userType);
                Intent intent = new Intent();
                intent.setClass(ToolJiaXinInitActivity.this, JXChatUIActivity.class);
                intent.putExtra("jx_username", workgroupId);

                intent.putExtra("jx_skills_displayName", displayName);
                intent.putExtra("jx_extend_data", JsonUtils.toJson(extendData));

                startActivity(intent);
                // This screen closes once the chat opens, so going back from the chat does not
                // return here.
                finish();
            }
        });
    }

    private void fetchWorkgroupFromServer() {
        try {
            // A blocking library call; a JXException shows the load-failure message and closes the
            // screen.
            final List<JXWorkgroup> workgroups = JXImManager.McsUser.getInstance().getCustomerServices(JXUiHelper.getInstance().getSuborgId());
            if (workgroups != null) {
                // Exactly one workgroup opens its chat directly; any other count, including zero,
                // fills the list for the user to choose from, and a null result leaves the screen
                // as it is.
                if (workgroups.size() == 1) {
                    requestCustomerService(workgroups.get(0).getMcsId(), workgroups.get(0).getDisplayName());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JXWorkGroupAdapter adapter = new JXWorkGroupAdapter(ToolJiaXinInitActivity.this,
                                    workgroups);
                            adapter.setOnEnterGroupListener(ToolJiaXinInitActivity.this);
                            groupListView.setAdapter(adapter);
                        }
                    });
                }
            }
        } catch (JXException e) {
            e.printStackTrace();
            ToastUtils.showLongToastSafe(R.string.jx_loadin_groups_failed);
            finish();
        }
    }

    /**
     * Called by the workgroup adapter when the user picks a group, and opens that group's chat.
     */
    @Override
    public void onEnter(String workgroupId, String displayName) {
        requestCustomerService(workgroupId, displayName);
    }

    /**
     * Opens the chat screen with the chat type extra set to 32 and the message center title, and
     * with no workgroup id.
     */
    public void onClickMessageBox(View v) {
        Intent intent = new Intent();
        intent.setClass(ToolJiaXinInitActivity.this, JXChatUIActivity.class);
        intent.putExtra("jx_chatType", 32);
        intent.putExtra("jx_skills_displayName", getString(R.string.jx_message_center));
        startActivity(intent);
    }

    /**
     * Opens the leave-message screen with an empty skill id.
     */
    public void onClickLeaveMessage(View v) {
        startActivity(new Intent(this, JXLeaveMsgActivity.class).putExtra("skillId", ""));
    }

    public void onClickBack(View v) {
        finish();
    }

    /**
     * Removes the message box listener and the IM event listener, and cancels the account helper
     * task, so that these no longer call back into this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (currentMessageBoxService != null)
            currentMessageBoxService.setMessageBoxListener(null);

        JXImManager.Message.getInstance().removeEventListener(this);

        JXAccountHelper.getInstance().cancelTask();
    }

    /**
     * Records the count in the UI helper, where onResume and MESSAGE_PUSH handling read it back.
     */
    @Override
    public void onGetMessageCount(int unreadCount) {
        JXUiHelper.getInstance().setMessageBoxUnreadCount(unreadCount);
        setUpBadgeUnread(unreadCount);
    }

    private void setUpBadgeUnread(int unreadCount) {

    }


    /**
     * Only MESSAGE_PUSH is handled, by re-reading the stored unread count on the UI thread; other
     * events are ignored.
     */
    @Override
    public void onEvent(JXEventNotifier jxEventNotifier) {
        switch (jxEventNotifier.getEvent()) {
            case MESSAGE_PUSH:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int unreadCount = JXUiHelper.getInstance().getMessageBoxUnreadCount();
                        setUpBadgeUnread(unreadCount);
                    }
                });
                break;
        }
    }


    @Override
    protected boolean isUseImmersion() {
        return true;
    }


    /**
     * Extra data for the chat screen, serialised to JSON; client is fixed to "Android" and
     * pageTitle starts empty.
     */
    public static class ExtendData {
        public String sign;
        public long dbid;
        public String userName;
        public String client = "Android";
        public long userType;
        public String pageTitle = "";

        public ExtendData(String sign, long dbid, String userName, long userType) {
            this.sign = sign;
            this.dbid = dbid;
            this.userName = userName;
            this.userType = userType;
        }
    }

}
