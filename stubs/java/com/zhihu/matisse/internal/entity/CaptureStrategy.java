// Stand-in for the Matisse image picker fork (com.zhihu.matisse, not served): where a photo taken
// from the picker goes: the folder `directory` under the public Pictures folder (isPublic) or under
// the app's own Pictures folder, shared with the camera through the FileProvider `authority`.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
