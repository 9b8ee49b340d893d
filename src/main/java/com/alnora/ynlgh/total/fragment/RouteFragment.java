/*
 * Shows a scrolling list of travel routes and opens a route's detail screen when its picture is
 * tapped. One check, repeated throughout, picks between two modes: when GlobalParam reports app
 * type 1 and main scene type 1, the routes are fetched from the server for the main tour and the
 * list has no header row. Otherwise the routes are copied from element 7 of MyApp's shared index
 * list, and a header row at position 0 holds two panels that open the local or foreign route list.
 * The fragment and RouteAdapter share one list object, so the fragment fills it and then notifies
 * the adapter. Thumbnails are cached per thumbnail id and drawn only while the list is idle, and
 * visible rows are rebound when scrolling stops.
 */
package com.alnora.ynlgh.total.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.ynlgh.MyApp;
import com.alnora.ynlgh.R;
import com.alnora.ynlgh.data.ITourData;
import com.alnora.ynlgh.image.ImageDownLoader;
import com.alnora.ynlgh.service.GlobalParam;
import com.alnora.ynlgh.total.RouteLine.RouteLineListActivity;
import com.alnora.ynlgh.total.RouteLine.RouteLineViewActivity;
import com.alnora.ynlgh.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.ynlgh.total.model.DecodeJSONObject;
import com.alnora.ynlgh.total.model.OnLocalForeignRoutePressListener;
import com.alnora.ynlgh.total.model.OnRecyclerOnClickListener;
import com.alnora.ynlgh.total.model.RouteObject;
import com.alnora.ynlgh.total.network.ConnectServerObject;
import com.alnora.ynlgh.total.network.IOStatusObject;
import com.alnora.ynlgh.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RouteFragment extends MyFragment implements OnLocalForeignRoutePressListener, OnRecyclerOnClickListener {

    //标记页面是否已经加载完成
    private boolean isViewLoaded = false;

    /**
     * 取得数据的list
     */
    private List<RouteObject> routeObjects = new ArrayList<>();
    private MyRecyclerView rv_main;
    private RouteAdapter routeAdapter;

    /**
     * Loading and failure views are kept only in the server mode. In the other mode onCreateView
     * removes them from the layout and sets these fields to null.
     */
    private ProgressBar countryLoadingProgressBar;
    private TextView countryLoadingFailTextView;
    private Button countryLoadingFailRetryButton;

    /**
     * In the server mode a fetch starts only while the list is still empty, so a later call after
     * a successful load does nothing, while a retry after a failed load fetches again. In the
     * other mode the list is replaced by the shared index entry. The adapter is notified only once
     * the view exists; before that the list is still filled, and the adapter built in onCreateView
     * reads it.
     */
    public void loadData() {
        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 1) {
            if (routeObjects.size() == 0) {
                new GetRouteLineAsyncTask().execute();
            }
        } else {
            List<Object> objectList = MyApp.getInstance().indexObjectList;
            if (objectList != null) {
                routeObjects.clear();
                routeObjects.addAll((List<RouteObject>) objectList.get(7));
                if (isViewLoaded) {
                    routeAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_route, container, false);
        rv_main = view.findViewById(R.id.rv_main);
        rv_main.setBackgroundColor(Color.parseColor("#dfdfdf"));
        rv_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        //取消change的动画
        ((SimpleItemAnimator) rv_main.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter holds routeObjects itself, so later additions from loadData or the fetch
        // task appear after a notify.
        routeAdapter = new RouteAdapter(routeObjects, rv_main);
        routeAdapter.setOnLocalForeignRoutePressListener(this);
        routeAdapter.setOnRecyclerOnClickListener(this);
        rv_main.setAdapter(routeAdapter);

        countryLoadingProgressBar = view.findViewById(R.id.countryLoadingProgressBar);
        countryLoadingFailTextView = view.findViewById(R.id.countryLoadingFailTextView);
        countryLoadingFailRetryButton = view.findViewById(R.id.countryLoadingFailRetryButton);
        countryLoadingFailTextView.setVisibility(View.GONE);
        countryLoadingFailRetryButton.setVisibility(View.GONE);
        // In the server mode the retry button calls loadData, which fetches again because a failed
        // load leaves the list empty.
        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 1) {
            countryLoadingFailRetryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadData();
                }
            });
        } else {
            ((ViewGroup) countryLoadingProgressBar.getParent()).removeView(countryLoadingProgressBar);
            countryLoadingProgressBar = null;
            ((ViewGroup) countryLoadingFailTextView.getParent()).removeView(countryLoadingFailTextView);
            countryLoadingFailTextView = null;
            ((ViewGroup) countryLoadingFailRetryButton.getParent()).removeView(countryLoadingFailRetryButton);
            countryLoadingFailRetryButton = null;
        }
        // The flag is set before loadData runs, so in the copy mode the adapter created above is
        // notified.
        isViewLoaded = true;
        loadData();
        return view;
    }

    @Override
    public void onLocalRoutePress(View view) {
        // 0 selects the local route list; onForeignRoutePress passes 1.
        gotoRouteLine(0, view);
    }

    @Override
    public void onForeignRoutePress(View view) {
        gotoRouteLine(1, view);
    }

    @Override
    public void onRecyclerOnClick(int position, Object... views) {
        // The position is the row's layout position. In the copy mode row 0 is the header, so a
        // tap on row 3 opens routeObjects.get(2). In the server mode there is no header, and
        // adding 1 here cancels the later subtraction, so row 3 opens routeObjects.get(3).
        // views[0] and views[1] are the row's container and image, in the order RouteViewHolder
        // passes them.
        if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 1)
            position = position + 1;
        gotoRouteLineView(getActivity(), routeObjects.get(position - 1), (View) views[0], (View) views[1]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a loadData call between views doesn't notify the adapter; the next
        // onCreateView sets it again.
        isViewLoaded = false;
    }

    /**
     * Fetches the main tour's routes in the background. It is started only in the server mode,
     * which is the only mode that keeps the loading and failure views it shows and hides.
     */
    class GetRouteLineAsyncTask extends AsyncTask<Void, Integer, Integer> {
        // Filled in the background and handed to the adapter's list on the main thread.
        private List<RouteObject> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            countryLoadingProgressBar.setVisibility(View.VISIBLE);
            countryLoadingFailRetryButton.setVisibility(View.GONE);
            countryLoadingFailTextView.setVisibility(View.GONE);
        }

        /**
         * 执行的代码
         */
        @Override
        protected Integer doInBackground(Void... params) {
            ITourData mainTourData = MyApp.getInstance().getMainTourData();
            // Only a status of 111 has its body parsed. Any other status, or JSON that fails to
            // parse, leaves loaded empty, and onPostExecute then shows the failure views.
            IOStatusObject ioStatusObject = new ConnectServerObject().getRouteLineUsePID(mainTourData.getId());
            if (ioStatusObject.getStatus() == 111) {
                String json = ioStatusObject.getRaw();
                try {
                    JSONArray routeArray = new JSONArray(json);
                    loaded.addAll(DecodeJSONObject.decodeRouteObejct(routeArray));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            countryLoadingProgressBar.setVisibility(View.GONE);
            // This runs on the main thread, so the shared list changes only here and not from
            // doInBackground. If the list is still empty afterwards, the failure text and the
            // retry button are shown.
            routeObjects.addAll(loaded);
            if (routeObjects.size() > 0) {
                routeAdapter.notifyDataSetChanged();
            } else {
                countryLoadingFailRetryButton.setVisibility(View.VISIBLE);
                countryLoadingFailTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 进入行程的详情界面
     */
    @SuppressLint("NewApi")
    public static void gotoRouteLineView(Activity context, RouteObject object, final View... views) {
        // The detail screen receives the route as a Serializable extra under the key "route".
        Log.e("gotoRouteLineView", object.getName() + "," + views.length);
        Intent intent = new Intent(context, RouteLineViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", object);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void gotoRouteLine(int position, View view) {
        Log.e("zhouxi", "" + position);
        // RouteLineListActivity receives only the "position" extra: 0 for local routes, 1 for
        // foreign.
        Intent intent = new Intent(getActivity(), RouteLineListActivity.class);
        intent.putExtra("position", position);
        getActivity().startActivity(intent);
    }

    /**
     * Binds the shared route list. In the copy mode position 0 holds a header row and each later
     * position is offset by one.
     */
    public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private OnRecyclerOnClickListener onRecyclerOnClickListener;

        /**
         * View type ids. getItemViewType returns 0 for an empty list, but getItemCount is also 0
         * then, so no row is created with that type.
         */
        private short TYPE_HEAD = 3, TYPE_DATA = 2;

        private List<RouteObject> list;

        /**
         * Thumbnails already delivered, keyed by thumbnail id. The map is created on the first
         * bind, and this class only adds entries to it.
         */
        private ArrayMap<String, Bitmap> loadedMap;

        /**
         * Latest scroll state. The image callback reads it to hold off drawing while the list
         * moves.
         */
        private short scrollState = RecyclerView.SCROLL_STATE_IDLE;

        public RouteAdapter(List<RouteObject> list, RecyclerView rv_main) {
            this.list = list;
            rv_main.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Visible range at the last rebind; both start at 0.
                int oldFirst, oldLast;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    scrollState = (short) newState;
                    // When scrolling stops on a new visible range, the visible rows are rebound so
                    // bitmaps that were cached during the scroll get drawn from loadedMap.
                    // Position 0 is skipped: with rows 0 to 4 visible, firstPos becomes 1 and
                    // positions 1 to 4 are refreshed, a count of 4. If the range matches the last
                    // one, nothing is rebound.
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int firstPos = layoutManager.findFirstVisibleItemPosition();
                        int lastPos = layoutManager.findLastVisibleItemPosition();
                        if (oldFirst != firstPos || oldLast != lastPos) {
                            if (firstPos == 0)
                                firstPos++;
                            notifyItemRangeChanged(firstPos, lastPos - firstPos + 1);
                            oldFirst = firstPos;
                            oldLast = lastPos;
                        }
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // These checks match getItemCount. In the server mode there is no header, so every
            // position is a data row.
            if (list == null || list.size() == 0)
                return 0;
            else if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 1)
                return TYPE_DATA;
            else if (position == 0)
                return TYPE_HEAD;
            else
                return TYPE_DATA;
        }

        private OnLocalForeignRoutePressListener onLocalForeignRoutePressListener;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The header receives only the route-press listener, while data rows also receive the
            // click listener. Both setters must therefore run before the first layout, as
            // onCreateView does.
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_HEAD) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_head, parent, false);
                viewHolder = new HeadViewHolder(view, onLocalForeignRoutePressListener);
            } else if (viewType == TYPE_DATA) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
                viewHolder = new RouteViewHolder(view, onLocalForeignRoutePressListener, onRecyclerOnClickListener);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RouteViewHolder) {
                final RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
                //注意清单集合的索引
                int pos;
                // Adapter position to list index: in the copy mode position 3 reads list.get(2),
                // and in the server mode it reads list.get(3).
                if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 1) {
                    pos = position;
                } else
                    pos = position - 1;
                RouteObject routeObject = list.get(pos);

                if (loadedMap == null)
                    loadedMap = new ArrayMap<>();
                final String thumb_file_id = routeObject.getThumb_file_id();
                // The tag records which thumbnail this view is waiting for. The load callback
                // compares against it, so a late bitmap for a recycled view is dropped.
                routeViewHolder.iv_route.setTag(thumb_file_id);
                // A cached bitmap is drawn at once; otherwise a shared placeholder shows until the
                // load returns.
                if (loadedMap.get(thumb_file_id) != null) {
                    routeViewHolder.iv_route.setImageBitmap(loadedMap.get(thumb_file_id));
                } else {
                    routeViewHolder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
                }
                // The load is requested on every bind, even when loadedMap already holds the
                // bitmap.
                MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, routeViewHolder.iv_route, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                        // The bitmap is cached and drawn only if this view still waits for the same
                        // thumbnail id. A recycled view may have been rebound to another route
                        // since the load began.
                        if (routeViewHolder.iv_route.equals(iv) && routeViewHolder.iv_route.getTag() != null && routeViewHolder.iv_route.getTag().equals(thumb_file_id)) {
                            loadedMap.put(thumb_file_id, bmp);
                            // While the list scrolls the bitmap is only cached, and the rebind
                            // after scrolling stops draws it from loadedMap.
                            if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                                routeViewHolder.iv_route.setImageBitmap(bmp);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
                routeViewHolder.tv_title.setText(routeObject.getName());
                // Detail line: the day label, the day count, the day suffix, a tab, then the
                // location label and the address.
                routeViewHolder.tv_detail.setText(getString(R.string.day_num) + routeObject.getRoute_line_day() + getString(R.string.day) + "\t" + getString(R.string.route_location) + routeObject.getRoute_line_address());
            }
        }

        @Override
        public int getItemCount() {
            // An empty list gives no rows at all, so the header is hidden as well. Otherwise the
            // copy mode adds one row for the header: 5 routes give 6 rows, and 5 in the server
            // mode.
            if (list == null || list.size() == 0)
                return 0;
            int extra = 1;
            if (GlobalParam.getCurrentAppType() == 1 && GlobalParam.getInstance().getAppMainSceneType() == 1) {
                extra = 0;
            }
            return list.size() + extra;
        }

        public void setOnLocalForeignRoutePressListener(OnLocalForeignRoutePressListener listener) {
            this.onLocalForeignRoutePressListener = listener;
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }

        /**
         * 自己的viewholder
         */
        public class HeadViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_top, ll_guonei, ll_guowai;

            public HeadViewHolder(View itemView, final OnLocalForeignRoutePressListener listener) {
                super(itemView);
                ll_top = itemView.findViewById(R.id.ll_top);
                ll_guonei = itemView.findViewById(R.id.ll_guonei);
                ll_guowai = itemView.findViewById(R.id.ll_guowai);

                //设置VIEW
                ViewGroup.LayoutParams lp = ll_top.getLayoutParams();
                // The header is as wide as the screen and a third as tall: a 1080 pixel wide
                // screen gives 360 pixels.
                lp.width = screenWidth();
                lp.height = (int) (screenWidth() / 3.0f);
                ll_top.setLayoutParams(lp);

                // The two panels share the width equally. Each has the full margin on its outer
                // side and half of it on the inner side, so the gap between them equals the outer
                // margin: with a 24 pixel margin, 12 plus 12.
                int margin = dp2Px(8f);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) ll_guonei.getLayoutParams();
                lp2.weight = 1.0f;
                lp2.topMargin = margin;
                lp2.bottomMargin = margin;
                lp2.leftMargin = margin;
                lp2.rightMargin = margin / 2;
                ll_guonei.setLayoutParams(lp2);

                lp2 = (LinearLayout.LayoutParams) ll_guowai.getLayoutParams();
                lp2.weight = 1.0f;
                lp2.topMargin = margin;
                lp2.bottomMargin = margin;
                lp2.leftMargin = margin / 2;
                lp2.rightMargin = margin;
                ll_guowai.setLayoutParams(lp2);

                // Without a listener the panels don't respond to taps. The left panel reports a
                // local route press, the right one a foreign route press.
                if (listener != null) {
                    ll_guonei.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onLocalRoutePress(v);
                        }
                    });
                    ll_guowai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onForeignRoutePress(v);
                        }
                    });
                }
            }
        }

        public class RouteViewHolder extends RecyclerView.ViewHolder {

            public RelativeLayout rl_main;
            public ImageView iv_route;
            public TextView tv_title, tv_detail;

            public RouteViewHolder(View itemView, OnLocalForeignRoutePressListener listener, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                rl_main = itemView.findViewById(R.id.rl_main);
                iv_route = itemView.findViewById(R.id.iv_route);
                if (onRecyclerOnClickListener != null)
                    iv_route.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The layout position lets onRecyclerOnClick map the row to its list
                            // index. The container and the image are passed in that order.
                            onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), rl_main, iv_route);
                        }
                    });
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_detail = itemView.findViewById(R.id.tv_detail);

                // Row height is 0.73 of the screen width: 1080 pixels wide gives 788.4, truncated
                // to 788.
                ViewGroup.LayoutParams lp = rl_main.getLayoutParams();
                lp.width = screenWidth();
                lp.height = (int) (screenWidth() * 0.73);
                rl_main.setLayoutParams(lp);
            }

        }
    }
}
