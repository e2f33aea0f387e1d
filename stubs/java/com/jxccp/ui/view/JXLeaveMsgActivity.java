// Stand-in for the JiaXin customer-service IM SDK's UI kit (com.jxccp.ui, not served): the
// leave-a-message screen; it shows what it was opened with (the skill id).
package com.jxccp.ui.view;

import android.app.Activity;
import android.os.Bundle;

public class JXLeaveMsgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JXChatUIActivity.showExtras(this);
    }
}
