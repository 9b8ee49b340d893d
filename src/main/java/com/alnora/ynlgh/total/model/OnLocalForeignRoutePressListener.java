/*
 * Callbacks for presses on the local-route and foreign-route views.
 */
package com.alnora.ynlgh.total.model;

import android.view.View;

public interface OnLocalForeignRoutePressListener {
    void onLocalRoutePress(View view);

    void onForeignRoutePress(View view);
}
