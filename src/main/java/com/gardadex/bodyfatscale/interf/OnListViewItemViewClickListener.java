/*
 * Callback that receives the position of the list item view that was clicked.
 */
package com.gardadex.bodyfatscale.interf;

public interface OnListViewItemViewClickListener {
     void onItemViewClick(int position);
}
