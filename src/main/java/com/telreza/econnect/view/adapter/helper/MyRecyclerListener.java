package com.telreza.econnect.view.adapter.helper;

import android.view.View;

/**
 * Row events of a RecyclerView, handed from the adapter to its host with the row position.
 */
public interface MyRecyclerListener {

    void onRecyclerClicked(View view, int position);

    void onRecyclerLongPressed(View view, int position);
}
