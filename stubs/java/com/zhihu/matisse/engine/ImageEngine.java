// Stand-in for the Matisse image picker fork (com.zhihu.matisse, not served): what loads the
// thumbnails of the picker's grid. The system picker draws its own, so it asks nothing of it.
package com.zhihu.matisse.engine;

/**
 * Empty here, unlike Matisse's interface, which declares the thumbnail and image loading methods.
 */
public interface ImageEngine {
}
