/*
 * Stand-in for ExoPlayer 2's Timeline (not served on Maven Central): the windows of the loaded
 * media. The stand-in player always has the empty timeline.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {

    /** A timeline without windows. */
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException("Empty timeline: " + windowIndex);
        }
    };

    /** Information about one window of a timeline. */
    public static final class Window {

        public boolean isSeekable;
    }

    public abstract int getWindowCount();

    /** Fills window with the information of the window at windowIndex and returns it. */
    public abstract Window getWindow(int windowIndex, Window window);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
