// Stand-in for the Umeng share SDK (com.umeng.socialize, not served): the thumbnail of a share, a
// web image or a drawable of the app, kept as a Uri.
package com.umeng.socialize.media;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UMImage {

    private final Uri uri;

    public UMImage(Context context, String imageUrl) {
        this.uri = Uri.parse(imageUrl);
    }

    public UMImage(Context context, int drawableId) {
        this.uri = new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(drawableId)).build();
    }

    public Uri getUri() {
        return uri;
    }
}
