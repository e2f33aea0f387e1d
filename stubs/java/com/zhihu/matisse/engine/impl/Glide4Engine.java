// Stand-in for the Matisse image picker fork (com.zhihu.matisse, not served): the Glide 4 thumbnail
// loader; nothing to load with the system picker (see ImageEngine).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class Glide4Engine implements ImageEngine {
}
