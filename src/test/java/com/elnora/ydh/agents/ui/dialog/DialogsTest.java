/*
 * Shows each of the app's dialogs, clicks their buttons and records every listener call together
 * with whether the dialog was still showing at that moment. The recorded order reveals whether a
 * dialog dismisses itself before or after notifying its listener. showAndClick shows a dialog
 * again between two clicks, because the first click may already have closed it. Dialog text,
 * cancelability and the links SingleDialog builds into its message are checked alongside,
 * including the WebActivity a link opens.
 */
package com.elnora.ydh.agents.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.ui.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Plain host activity, rebuilt before each test, that every dialog is created on.
     */
    private Activity activity;
    /** Each listener call, with whether the dialog was still showing at that moment. */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void record(String call) {
        // Reads the newest dialog, so a call is recorded against the dialog that was shown last.
        calls.add(call + (ShadowDialog.getLatestDialog().isShowing() ? " showing" : " dismissed"));
    }

    /** Shows the dialog and clicks the first button, then shows it again and clicks the second. */
    private static void showAndClick(Dialog dialog, int firstId, int secondId) {
        dialog.show();
        dialog.findViewById(firstId).performClick();
        // Shown again because the first click may have dismissed it; the final assertion requires
        // the second click to close it too.
        dialog.show();
        dialog.findViewById(secondId).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The OK/cancel listener of SingleDialog and WebDialog, whose interfaces have the same shape. */
    private class Recorder implements SingleDialog.OnCenterClickListner, WebDialog.OnCenterClickListner {
        @Override
        public void onConfirm() {
            record("confirm");
        }

        @Override
        public void onCancel() {
            record("cancel");
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void centerDialogClosesOnlyThroughItsButtons() {
        CenterDialog dialog = new CenterDialog.Builder(activity).setMessage("相机无法使用").build();
        dialog.setOnCenterClickListner(() -> record("confirm"));
        dialog.show();
        assertEquals("相机无法使用", text(dialog, R.id.msgView));
        // Back is ignored and touches outside do not cancel, so only the buttons close this
        // dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // OK dismisses before calling the listener; cancel closes the dialog with no call.
        showAndClick(dialog, R.id.btnOK, R.id.btnCancel);
        assertEquals(Arrays.asList("confirm dismissed"), calls);
    }

    @Test
    public void confirmDialogShowsTextsAndCallsListenersInTheirOrder() {
        // An empty cancel text leaves the default cancel string from resources.
        ConfirmDialog.Builder builder = ConfirmDialog.createBuilder(activity).setMsg("确定删除？").setOkText("删除").setCancleText("")
                .setOnClickConfirmListener(() -> record("confirm"))
                .setOnClickCancleListener(() -> record("cancel"));
        ConfirmDialog dialog = builder.show();
        assertEquals("确定删除？", text(dialog, R.id.tv_msg));
        assertEquals("删除", text(dialog, R.id.tv_ok));
        assertEquals(activity.getString(R.string.dialog_cancel), text(dialog, R.id.tv_cancle));
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.tv_ok).performClick();
        // show is called on the builder again to get a showing dialog for the cancel click;
        // cancel's listener runs while the dialog is still up.
        builder.show().findViewById(R.id.tv_cancle).performClick();
        assertEquals(Arrays.asList("confirm dismissed", "cancel showing"), calls);
    }

    @Test
    public void downloadActionDialogButtonsReachTheirListeners() {
        // Builds a fresh dialog for each button and checks that every button closes it.
        for (int id : new int[]{R.id.tv_open, R.id.tv_redownload, R.id.tv_cancle}) {
            DownloadActionDialog dialog = DownloadActionDialog.createBuilder(activity)
                    .setOnClickOpenListener(() -> record("open"))
                    .setOnClickRedownloadListener(() -> record("redownload"))
                    .setOnClickCancleListener(() -> record("cancel"))
                    .setMsg("文件已存在").setCancleText("关闭")
                    .show();
            assertEquals("文件已存在 关闭", text(dialog, R.id.tv_msg) + " " + text(dialog, R.id.tv_cancle));
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        // Open and redownload dismiss before calling back; cancel calls back first and then
        // closes.
        assertEquals(Arrays.asList("open dismissed", "redownload dismissed", "cancel showing"), calls);
    }

    @Test
    public void saveImageDialogSavesAfterDismissingAndCancelOnlyDismisses() {
        SaveImageDialog dialog = new SaveImageDialog(activity);
        dialog.setOnSaveImageListener(() -> record("save"));
        // Save runs its listener after dismissing; cancel only dismisses.
        showAndClick(dialog, R.id.saveImage, R.id.cancel);
        assertEquals(Arrays.asList("save dismissed"), calls);
    }

    @Test
    public void singleDialogLinksFollowTheUrlsSetAndOpenWebActivity() {
        // With no URL set the message holds no links; with only the privacy URL it holds one link
        // and lacks the agreement title.
        assertEquals(0, links(new SingleDialog.Builder(activity).build()).length);
        SingleDialog privacyOnly = new SingleDialog.Builder(activity).setPrivacyUrl2("http://127.0.0.1/privacy").build();
        assertFalse(text(privacyOnly, R.id.msgView).contains("《服务协议》"));
        assertEquals(1, links(privacyOnly).length);

        SingleDialog dialog = new SingleDialog.Builder(activity)
                .setPrivacyUrl("http://127.0.0.1/agreement").setPrivacyUrl2("http://127.0.0.1/privacy").build();
        TextView msgView = (TextView) dialog.findViewById(R.id.msgView);
        Spanned text = (Spanned) msgView.getText();
        for (ClickableSpan link : links(dialog)) {
            // Picks the link whose span starts where the agreement title starts in the message and
            // clicks it.
            if (text.getSpanStart(link) == text.toString().indexOf("《服务协议》")) {
                link.onClick(msgView);
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/agreement", intent.getStringExtra(WebActivity.URL));
        // The title passed on is the agreement name without its surrounding brackets, and the
        // WebActivity uses it as its title and loads the URL.
        assertEquals("服务协议", intent.getStringExtra(WebActivity.TITLE));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("服务协议", page.getTitle());
        assertEquals("http://127.0.0.1/agreement", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        dialog.setOnCenterClickListner(new Recorder());
        // Confirm runs after dismissing and cancel while still showing, the same order as
        // ConfirmDialog.
        showAndClick(dialog, R.id.btnOK, R.id.btnCancel);
        assertEquals(Arrays.asList("confirm dismissed", "cancel showing"), calls);
    }

    private static ClickableSpan[] links(SingleDialog dialog) {
        CharSequence text = ((TextView) dialog.findViewById(R.id.msgView)).getText();
        // A plain, unstyled message has no spans, so it gives an empty array instead.
        return text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class) : new ClickableSpan[0];
    }

    @Test
    public void webDialogLoadsTheHtmlMessageAndCallsListenerBeforeDismissing() {
        WebDialog dialog = new WebDialog.Builder(activity).setMessage("&lt;p&gt;新版协议&lt;/p&gt;").build();
        WebView webView = (WebView) dialog.findViewById(R.id.webView);
        // The escaped entities in the message are turned back into markup before being loaded into
        // the WebView.
        assertEquals("<p>新版协议</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        dialog.setOnCenterClickListner(new Recorder());
        showAndClick(dialog, R.id.btnOK, R.id.btnCancel);
        // Both buttons notify while the dialog is still showing and close it afterwards.
        assertEquals(Arrays.asList("confirm showing", "cancel showing"), calls);
    }
}
