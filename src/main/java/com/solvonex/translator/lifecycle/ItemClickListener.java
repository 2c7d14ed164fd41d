/*
 * Callback for a tap and for a long press on an item, given its view and its position.
 */
package com.solvonex.translator.lifecycle;

import android.view.View;

public interface ItemClickListener {

    public void onItemClick(View v, int pos);

    public void onItemLongClick(View v, int pos);
}
