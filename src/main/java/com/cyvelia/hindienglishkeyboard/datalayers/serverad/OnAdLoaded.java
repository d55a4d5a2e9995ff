/*
 * Callback interface that reports whether an ad finished loading.
 */
package com.cyvelia.hindienglishkeyboard.datalayers.serverad;

public interface OnAdLoaded {
    public void adLoad(boolean loaded);
}
