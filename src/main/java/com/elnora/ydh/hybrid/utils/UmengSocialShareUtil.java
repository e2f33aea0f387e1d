/*
 * Wraps social actions for the hybrid pages: launching a WeChat mini program through the WeChat
 * open SDK, and sharing a web link either straight to one platform or through the Umeng share
 * board. Both share methods build a UMWeb link card with a title, description and thumbnail. When
 * no usable image URL is given they fall back to R.drawable.the_picture, and their listeners
 * report progress with toasts. The three install checks scan the full installed-package list on
 * every call and look for one package name each.
 */
package com.elnora.ydh.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.utils.simple.StringUtils;
import com.elnora.ydh.agents.utils.simple.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class UmengSocialShareUtil {

    /**
     * 拉起微信小程序
     *
     * @param context        上下文
     * @param userName       跳转到目标小程序的原始id
     * @param path           小程序的path
     * @param miniprogramType 指定要跳转的小程序类型（0为正式版，1为测试版，2为开发版）
     */
    public static void launchMiniProgram(@NonNull Context context, String userName, String path, int miniprogramType) {
        //第二个参数为微信开放平台的 appid
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //小程序原始id（跳转到的小程序id）
        req.userName = userName;
        //小程序跳转的path
        if (!TextUtils.isEmpty(path))
            req.path = path;
        //指定要跳转的小程序类型（0为正式版，1为测试版，2为开发版）
        req.miniprogramType = miniprogramType;
        // The boolean returned by sendReq is dropped, so callers can't tell whether the request
        // was sent.
        api.sendReq(req);
    }

    /**
     * 直接分享到指定平台（不显示分享面板）
     *
     * @param context
     * @param isPhotoMode 传入判断是图文还是纯网页 TRUE：图文  ；FALSE:网页
     * @param title       标题
     * @param imageIconUrl     预览图URL 网络数据
     * @param shareUrl    分享URL
     * @param share_media 传入分享的平台 比如：SHARE_MEDIA.WEIXIN
     */
    public static void shareContent(Activity context, boolean isPhotoMode, String title, String imageIconUrl, String shareUrl, SHARE_MEDIA share_media) {
        UMImage umImage;
        // The remote image is used only when a URL is given and isPhotoMode is true. For example,
        // isPhotoMode false with a URL still uses the bundled drawable. Unlike
        // shareContentHasBoard, no scheme is added to the URL.
        if (imageIconUrl != null && isPhotoMode) {
            umImage = new UMImage(context, imageIconUrl);
        } else {
            umImage = new UMImage(context, R.drawable.the_picture);
        }
        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle(title);
        // The description is always empty here, whereas shareContentHasBoard passes its content
        // argument.
        umWeb.setDescription("");
        umWeb.setThumb(umImage);

        // setPlatform with share() sends straight to the one platform given, and no board is
        // shown.
        new ShareAction(context).setPlatform(share_media).withMedia(umWeb).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Toast.makeText(context, "分享开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }
        }).share();
    }

    /**
     * 微信、QQ分享-打开分享面板
     *
     * @param context
     * @param title   分享标题
     * @param content 分享内容
     * @param imageIconUrl 分享缩略图URL 网络URL
     * @param shareUrl   分享URL
     * @param channelCode  为"4,5"时只显示微信平台
     */
    public static void shareContentHasBoard(Activity context, String title, String content, String imageIconUrl, String shareUrl, String channelCode) {
        UMImage umImage;
        if(!StringUtils.isSpace(imageIconUrl)) {
            if (!imageIconUrl.startsWith("http://") && !imageIconUrl.startsWith("https://")) {
                imageIconUrl = "https:" + imageIconUrl;
            }
            umImage = new UMImage(context, imageIconUrl);
        }
        else {
            umImage = new UMImage(context, R.drawable.the_picture);
        }
        UMWeb umWeb = new UMWeb(shareUrl);
        umWeb.setTitle(title);
        umWeb.setDescription(content);
        umWeb.setThumb(umImage);

        ShareAction shareAction = new ShareAction(context);
        // isSpace is tested first, so equals is not reached for values it treats as blank. Only
        // the exact string "4,5" limits the board to the two WEIXIN targets; "5,4" or "4, 5" get
        // all four platforms.
        if (StringUtils.isSpace(channelCode) || !channelCode.equals("4,5")) {
            shareAction.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        } else {
            shareAction.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        // open() shows the board limited by setDisplayList. Cancelling shows nothing, unlike in
        // shareContent.
        shareAction.withMedia(umWeb).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Toast.makeText(context, "分享开始", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                // Success goes through ToastUtils, while the other callbacks use the Activity
                // passed in.
                ToastUtils.showShortToast("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }
        }).open();
    }

    /**
     * 检查手机上是否安装了微信
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // Flag 0 asks for the basic package info of every installed package, and the loop below
        // checks them one by one.
        java.util.List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                // The comparison is exact and case-sensitive, and the loop returns true at the
                // first match.
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查手机上是否安装了QQ
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        java.util.List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查手机上是否安装了微博
     */
    public static boolean isWeiboInstalled(@NonNull Context context) {
        boolean isInstalled = false;
        // Uses the application context's PackageManager, unlike the two checks above.
        final PackageManager packageManager = context
                .getApplicationContext().getPackageManager();
        if (null != packageManager) {
            List<PackageInfo> pinfos = packageManager
                    .getInstalledPackages(0);
            for (PackageInfo pInfo : pinfos) {
                // Lowercasing with Locale.ENGLISH keeps the comparison independent of the device's
                // default locale. The loop breaks at the first match.
                String pn = pInfo.packageName.toLowerCase(Locale.ENGLISH);
                if ("com.sina.weibo".equals(pn)) {
                    isInstalled = true;
                    break;
                }
            }
        }
        return isInstalled;
    }
}
