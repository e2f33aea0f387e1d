// Stand-in for the Umeng share SDK (com.umeng.socialize, not served): hands a web link (title, text,
// URL, thumbnail as the sheet's preview) to the system share sheet (ACTION_SEND), limited to the
// apps of the chosen platform or of the display list, and reports start and result to the listener
// through UMShareAPI.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private List<SHARE_MEDIA> displayList = Arrays.asList(SHARE_MEDIA.values());
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = Arrays.asList(platforms);
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shares straight to the app of the set platform, without a board.
     */
    public void share() {
        List<Intent> targets = targets(Collections.singletonList(platform));
        if (targets.isEmpty()) {
            listener.onError(platform, new ActivityNotFoundException("no app for " + platform));
        } else {
            UMShareAPI.get(activity).startShare(activity, targets.get(0), platform, listener);
        }
    }

    /**
     * Opens the board: the system share sheet offering only the apps of the display list.
     */
    public void open() {
        SHARE_MEDIA first = displayList.get(0);
        List<Intent> targets = targets(displayList);
        if (targets.isEmpty()) {
            listener.onError(first, new ActivityNotFoundException("no app for " + displayList));
            return;
        }
        Intent chooser = Intent.createChooser(targets.remove(0), web.getTitle());
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[0]));
        UMShareAPI.get(activity).startShare(activity, chooser, first, listener);
    }

    /**
     * One ACTION_SEND intent for each installed app of the given platforms.
     */
    private List<Intent> targets(List<SHARE_MEDIA> platforms) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        List<String> lines = new ArrayList<>();
        for (String line : new String[]{web.getTitle(), web.getDescription(), web.getUrl()}) {
            if (!TextUtils.isEmpty(line)) {
                lines.add(line);
            }
        }
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.join("\n", lines));
        if (web.getThumb() != null) {
            send.setClipData(ClipData.newRawUri(web.getTitle(), web.getThumb().getUri()));
        }
        Set<String> packages = new LinkedHashSet<>();
        for (SHARE_MEDIA media : platforms) {
            packages.add(media.getPackageName());
        }
        List<Intent> targets = new ArrayList<>();
        for (String packageName : packages) {
            Intent target = new Intent(send).setPackage(packageName);
            if (target.resolveActivity(activity.getPackageManager()) != null) {
                targets.add(target);
            }
        }
        return targets;
    }
}
