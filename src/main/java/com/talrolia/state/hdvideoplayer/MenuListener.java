package com.talrolia.state.hdvideoplayer;

/**
 * Told by SpringMenu when it opens, closes, and while its spring moves (progress 0 closed, 1 open).
 */
public interface MenuListener {
    void onMenuOpen();

    void onMenuClose();

    void onProgressUpdate(float progress, boolean done);
}
