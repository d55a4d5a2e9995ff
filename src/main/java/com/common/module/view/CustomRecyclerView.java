/*
 * Shows or hides one empty view beside the list, driven by the adapter's item count, and fills
 * that view with a message or a progress bar. setAdapter moves the observer from the old adapter
 * to the new one, and the observer's callbacks and setEmptyView all funnel into updateEmptyView.
 * setEmptyData may come before or after setEmptyView, because the stored message is applied again
 * once the view is attached.
 */
package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with an empty view: the empty view shows while the adapter has no items (or
 * there is no adapter) and is hidden otherwise. It follows every change the adapter reports.
 */
public class CustomRecyclerView extends RecyclerView {

    /**
     * Set by setEmptyView; while null, applyEmptyData and updateEmptyView do nothing.
     */
    private View emptyView;
    private String emptyMessage;
    private boolean showProgress;

    /**
     * Only count-changing callbacks are overridden; range changes and moves keep the item count,
     * so they need no re-check.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public CustomRecyclerView(@NonNull Context context) {
        super(context);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Unregistering the old adapter first stops it from toggling this view's empty state after
        // it has been replaced.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // A null adapter counts as empty, so clearing the adapter shows the empty view.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Applies a message stored before the view existed, then sets visibility from the current
        // adapter.
        applyEmptyData();
        updateEmptyView();
    }

    /**
     * The text the empty view shows (in its first TextView). With showProgress, the empty view's
     * ProgressBar shows in place of the text, for a list that is still loading.
     */
    public void setEmptyData(String message, boolean showProgress) {
        this.emptyMessage = message;
        this.showProgress = showProgress;
        // Only the content changes here; visibility is left to updateEmptyView.
        applyEmptyData();
    }

    private void applyEmptyData() {
        // With no message set yet, the empty view keeps the text and progress bar its layout gives
        // it.
        if (emptyView == null || emptyMessage == null) {
            return;
        }
        TextView messageView = findFirst(emptyView, TextView.class);
        if (messageView != null) {
            messageView.setText(emptyMessage);
            // Exactly one of text and progress bar shows: with showProgress true the TextView is
            // GONE and the ProgressBar VISIBLE.
            messageView.setVisibility(showProgress ? View.GONE : View.VISIBLE);
        }
        ProgressBar progressBar = findFirst(emptyView, ProgressBar.class);
        if (progressBar != null) {
            progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        }
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // Only the empty view is toggled; the list's own visibility is left unchanged.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Depth-first, checking the view itself before its children in child order. Subclasses match
     * too, so a Button before the message TextView would be found instead.
     */
    private static <T extends View> T findFirst(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findFirst(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
