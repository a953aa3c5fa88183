/*
 * Recycler view holder that keeps its item as a typed CheckView, so binding code needs no cast.
 */
package com.obvelia.roster.view;

import android.support.v7.widget.RecyclerView;

public class CheckViewHolder extends RecyclerView.ViewHolder{
    public CheckView checkView;

    public CheckViewHolder(CheckView itemView) {
        super(itemView);
        this.checkView = itemView;
    }
}
