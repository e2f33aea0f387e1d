// Stand-in for the JiaXin customer-service IM SDK's UI kit (com.jxccp.ui, not served): the chat
// screen. It shows what it was opened with (workgroup, title, chat type, extend data) and makes the
// IM service remember the workgroup as the last one chatted with.
package com.jxccp.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jxccp.im.chat.manager.JXImManager;
import com.jxccp.ui.JXUiHelper;

import java.util.TreeSet;

public class JXChatUIActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showExtras(this);
        setTitle(getIntent().getStringExtra("jx_skills_displayName"));
        String workgroupId = getIntent().getStringExtra("jx_username");
        if (workgroupId != null) {
            JXImManager.McsUser.getInstance().setLastWorkgroup(JXUiHelper.getInstance().getSuborgId(), workgroupId);
        }
    }

    /**
     * Shows every extra of the screen's intent, one "key: value" line each.
     */
    static void showExtras(Activity activity) {
        StringBuilder text = new StringBuilder();
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        TextView textView = new TextView(activity);
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(textView);
        activity.setContentView(scrollView);
    }
}
