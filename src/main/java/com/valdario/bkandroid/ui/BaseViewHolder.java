/*
 * Holder base that records the bound position and clears its views on every bind. A subclass such
 * as ChatAdapter.ViewHolderChat calls super.onBind first and then fills its views.
 */
package com.valdario.bkandroid.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * BaseVIewHolder
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    private int mCurrentPosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * onBind
     * @param position position selected item
     */
    public void onBind(int position) {
        mCurrentPosition = position;
        // Clearing first means a recycled row never keeps text from its last item when the new
        // item has null fields.
        clear();
    }

    public int getmCurrentPosition() {
        return mCurrentPosition;
    }

    /**
     * Abstract clear method
     */
    protected abstract void clear();
}
