/*
 * Lets a gallery pager ask whether scrolling is allowed at a page index.
 */
package com.garbetix.app.adapter;

public interface GalleryPagerViewProxy {
    boolean canPagerScroll(int index);
}
