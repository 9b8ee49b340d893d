/*
 * Click callback for a list item, carrying its position and any views.
 */
package com.alnora.ynlgh.total.model;

public interface OnRecyclerOnClickListener {
    void onRecyclerOnClick(int position, Object... views);
}
