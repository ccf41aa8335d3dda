/*
 * Callback through which an adapter reports a view event, a value and its row position.
 */
package com.belnetia.dseelabsuperapp.adapter;

import android.view.View;

public interface AdapterListener {

    public <T> void onListeneer(View view, T object, int position);

}
