package com.elnora.ydh.hybrid.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UmengSocialShareUtilTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        install("com.tencent.mm");
        install("com.tencent.mobileqq");
    }

    /** An installed app that takes text shares. */
    private void install(String packageName) throws Exception {
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packageManager.addIntentFilterForActivity(share, filter);
    }

    @Test
    public void boardOfChannel45SharesTitleAndUrlToWeChatOnly() {
        UmengSocialShareUtil.shareContentHasBoard(activity, "新品上架", "快来看看",
                "//img.example.com/a.png", "https://shop.example.com/p/1", "4,5");

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", send.getPackage());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("新品上架") && text.contains("https://shop.example.com/p/1"));
        assertEquals("https://img.example.com/a.png", send.getClipData().getItemAt(0).getUri().toString());
        assertEquals(0, started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertEquals("分享开始", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherChannelsOfferQqBesideWeChat() {
        UmengSocialShareUtil.shareContentHasBoard(activity, "新品上架", "", "", "https://shop.example.com/p/1", "4, 5");

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("com.tencent.mm", ((Intent) others[0]).getPackage());
    }
}
