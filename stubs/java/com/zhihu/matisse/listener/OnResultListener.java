// Stand-in for the Matisse image picker fork (com.zhihu.matisse, not served): what the pick hands
// back, the chosen items' Uris and their file paths in the same order.
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnResultListener {

    void onHandleResult(List<Uri> uris, List<String> paths);
}
