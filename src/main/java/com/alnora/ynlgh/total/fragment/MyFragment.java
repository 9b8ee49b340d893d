/*
 * A Fragment base class that adds screen-width and dp-to-pixel helpers based on the current
 * display metrics.
 */
package com.alnora.ynlgh.total.fragment;

import android.app.Fragment;

public class MyFragment extends Fragment {
    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int dp2Px(float dp) {
        // Adding 0.5 rounds the result: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
