// Stand-in for the HintCase library (com.joanfuentes:HintCase), which no registry serves here:
// the base of a hint block, the view HintCase shows beside its target.
package com.joanfuentes.hintcase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class ContentHolder {

    /** Builds the block's view; parent is the overlay it will be added to. */
    public abstract View getView(Context context, HintCase hintCase, ViewGroup parent);

    /** Runs after the view has been added to the overlay. */
    public void onLayout() {
    }
}
