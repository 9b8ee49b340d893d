/*
 * Shows the name of the RouteObject passed as the serializable "route" extra. onCreate throws if
 * that extra is missing or is not a RouteObject.
 */
package com.alnora.ynlgh.total.RouteLine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.alnora.ynlgh.total.model.RouteObject;

/**
 * 行程详情：显示传入的路线
 */
public class RouteLineViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(((RouteObject) getIntent().getSerializableExtra("route")).getName());
        setContentView(textView);
    }
}
