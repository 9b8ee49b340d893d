/*
 * Shows a single text view whose text depends on the "position" extra: 0, or a missing extra,
 * gives the local-route string, and any other value gives the foreign-route string.
 */
package com.alnora.ynlgh.total.RouteLine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alnora.ynlgh.R;

/**
 * 路线列表：position 0 国内，1 国外
 */
public class RouteLineListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(getIntent().getIntExtra("position", 0) == 0 ? R.string.local_route : R.string.foreign_route);
        setContentView(textView);
    }
}
