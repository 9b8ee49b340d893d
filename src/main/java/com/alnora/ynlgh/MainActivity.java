/*
 * Shows the route page as the activity's whole content. Unless the app type and the main scene
 * type are both 1, it also fetches the main object's routes in the background. The result goes
 * into MyApp.indexObjectList at slot 7 before the route page is told to load.
 */
package com.alnora.ynlgh;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alnora.ynlgh.service.GlobalParam;
import com.alnora.ynlgh.total.fragment.RouteFragment;
import com.alnora.ynlgh.total.model.DecodeJSONObject;
import com.alnora.ynlgh.total.model.RouteObject;
import com.alnora.ynlgh.total.network.IOStatusObject;
import com.alnora.ynlgh.total.network.ConnectServerObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 启动页：显示路线页；首页模式下取得首页数据后交给它
 */
public class MainActivity extends Activity {
    private RouteFragment routeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeFragment = new RouteFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, routeFragment).commit();
        // When both are 1 there is no fetch, and this class never tells the route page to load.
        if (GlobalParam.getCurrentAppType() != 1 || GlobalParam.getInstance().getAppMainSceneType() != 1)
            new IndexDataTask().execute();
    }

    /**
     * Fills MyApp.indexObjectList, slot 7 with the routes of the main object, then lets the
     * route page show them.
     */
    class IndexDataTask extends AsyncTask<Void, Void, List<RouteObject>> {
        @Override
        protected List<RouteObject> doInBackground(Void... params) {
            List<RouteObject> routes = new ArrayList<>();
            IOStatusObject io = new ConnectServerObject().getRouteLineUsePID(MyApp.getInstance().getMainTourData().getId());
            try {
                // Only status 111 has its raw text parsed; any other status, or bad JSON, leaves
                // the list empty but never null.
                if (io.getStatus() == 111)
                    routes.addAll(DecodeJSONObject.decodeRouteObejct(new JSONArray(io.getRaw())));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<RouteObject> routes) {
            // Eight null slots in a resizable list; only slot 7 is filled.
            List<Object> index = new ArrayList<>(Arrays.asList(new Object[8]));
            index.set(7, routes);
            MyApp.getInstance().indexObjectList = index;
            // Runs on the main thread after the list is set, so the list is in place before the
            // page loads.
            routeFragment.loadData();
        }
    }
}
