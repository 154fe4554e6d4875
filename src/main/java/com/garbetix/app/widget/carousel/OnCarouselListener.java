package com.garbetix.app.widget.carousel;

/**
 * Callbacks for carousel movement: scroll updates, release after a drag or fling, and settling.
 */
public interface OnCarouselListener {

    /**
     * Carousel has released after scrolling or flinging
     */
    public void onCarouselReleased();

    /**
     * Carousel has scrolled
     *
     * @param scrollX
     * @param vscrollY
     * @param oldX
     * @param oldY
     */
    public void onCarouselScrolled(int scrollX, int vscrollY, int oldX, int oldY);

    /**
     * Carousel has settled
     */
    public void onCarouselSettled();

}
