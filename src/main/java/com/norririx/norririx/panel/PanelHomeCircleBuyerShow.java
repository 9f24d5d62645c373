/*
 * Shows a paged list of buyer-show entries in a pull-to-refresh list, filled first from a cached
 * copy of the last first page and then from the network. A pull-down fetches the first page with
 * an empty cursor and replaces the rows, while a pull-up sends last_show_id and appends. Each
 * successful response goes through loadData, which fills the adapter, moves the cursor to the last
 * item's id and, when the server reports has_more 0, disables pulling up until the next pull-down.
 * A listener registered with ShowCallBackManager copies changed counts back into one row in place.
 */
package com.norririx.norririx.panel;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norririx.norririx.GlobalParams;
import com.norririx.norririx.R;
import com.norririx.norririx.adapter.ShowAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.plaza.ShowListPoJo;
import com.norririx.norririx.instance.DataInterFace;
import com.norririx.norririx.instance.ShowCallBackManager;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 买家秀列表
 */
public class PanelHomeCircleBuyerShow extends Fragment {
    private PullToRefreshListView mPullToRefreshListView;//下拉刷新

    private ShowAdapter buyerShowAdapter;

    private View view;//总界面
    private Context mContext;
    /**
     * Starts at 1 so the cached load and the first request leave pull-up enabled; only a response
     * can set it to 0.
     */
    private int hasMore;//是否有更多数据  0:没有更多数据  1:有更多数据
    /**
     * Paging cursor; after a response with rows it holds the last row's id, and the server's
     * last_show_id value survives only when the page is empty.
     */
    private String last_show_id;//刷新时传空字符串

    /**
     * Set to 7 by a pull-down and raised by 7 per pull-up, so three pull-ups after a pull-down
     * give 28.
     */
    private int mCurIndex;
    private SimpleDateFormat mDateFormat;
    /**
     * Decides which cursor is sent, whether loadData clears the adapter and whether the page is
     * cached; true until the first pull-up.
     */
    private boolean isRefresh;
    private List<ShowListPoJo> showListPojo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True here so the cached rows and then the first network page each replace the adapter
        // contents rather than append to them.
        isRefresh = true;
        mContext = getActivity();
        buyerShowAdapter = new ShowAdapter(mContext);
        showListPojo = new ArrayList<>();
        hasMore = 1;
        view = View.inflate(mContext, R.layout.panel_home_circle_list, null);
        initView();
        return view;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.elaborate_listview);
        mPullToRefreshListView.setAdapter(buyerShowAdapter);
        // BOTH allows pull-down and pull-up; loadData narrows it to PULL_FROM_START once no more
        // pages remain.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // While isRefresh is true, exhibition sends an empty cursor regardless of this
                // field, and the response sets it again.
                last_show_id = "";
                // The list is cleared by loadData when the first page arrives, so a failed refresh
                // keeps the rows shown.
                String label = "最后更新时间: " + Constant.getTime(mDateFormat);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 是否是刷新数据
                isRefresh = true;
                // 有更多数据
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mCurIndex = 7;
                exhibition();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最后更新时间: " + Constant.getTime(mDateFormat);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Makes exhibition send the stored cursor and loadData append; a page fetched this
                // way is not written to the cache.
                isRefresh = false;
                mCurIndex += 7;
                exhibition();
            }
        });

//      获取本地缓存数据
        showListPojo = (List<ShowListPoJo>) Constant.antiSerializableClass(Constant.getDataPath(mContext.getApplicationContext(), "SHOW"));
        // A null result means there is no cached page, so the cached load is skipped and only the
        // network request runs.
        if (showListPojo != null) {
            // isRefresh is still true, so the adapter is cleared, refilled with the cached rows,
            // and the cursor is taken from the last cached row.
            loadData(showListPojo);
        }
        // Runs after the cached load; with isRefresh still true, its first page replaces the
        // cached rows.
        exhibition();

        // Registers a listener on the shared ShowCallBackManager instance that takes an adapter
        // position and an updated entity.
        ShowCallBackManager.getInstance().setOnShowListener(new DataInterFace() {
            @Override
            public void resetData(int position, Object o) {
                ShowListPoJo showEntity = null;
                if (o instanceof ShowListPoJo) {
                    showEntity = (ShowListPoJo) o;
                }
                // 404 means there is no list position to write back to, so nothing is read or
                // changed.
                if (showEntity != null && position != 404) {
                    // Mutates the row object the adapter already holds, copying only the view,
                    // favourite and comment counts and the favourite flag.
                    ShowListPoJo show = (ShowListPoJo) buyerShowAdapter.getItem(position);
                    show.setSeek_count(showEntity.getSeek_count());
                    show.setFavourite_count(showEntity.getFavourite_count());
                    show.setComment_count(showEntity.getComment_count());
                    show.setIs_favourite(showEntity.getIs_favourite());
                    if (position != 404) {
                        buyerShowAdapter.setShowData(position, show);
                    }
                    buyerShowAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 获取展示列表
     */
    private void exhibition() {
        String url = GlobalParams.SHOW_LIST_URL;

        Map<String, String> params = new HashMap<>();
        // A refresh always sends "", and a pull-up before any cursor is known also sends "" rather
        // than null.
        params.put("last_show_id", isRefresh ? "" : last_show_id == null ? "" : last_show_id);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 停止刷新
                mPullToRefreshListView.onRefreshComplete();
                // The indicator was already stopped above, so a null body, a nonzero code or a
                // parse failure ends the pull with the list unchanged.
                if (response != null) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.toString());
                        int errcode = jsonObject.getInt("code");
                        // The value is discarded, but a response without "errdesc" throws
                        // JSONException here and the page is skipped.
                        jsonObject.getString("errdesc");
                        if (errcode == 0) { // 请求成功
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            hasMore = jsonResult.getInt("has_more");
                            // loadData overwrites this with the last row's id whenever the
                            // returned list has rows.
                            last_show_id = jsonResult.getString("last_show_id");
                            JSONArray show_list = jsonResult.getJSONArray("show_list");
//                          显示
                            showListPojo = GsonUtils.getInstance().jsonToObjectList(show_list.toString(), ShowListPoJo.class);
                            // Read now, on the main thread: a later pull changes the fields.
                            final boolean refresh = isRefresh;
                            final List<ShowListPoJo> page = showListPojo;
                            //存储网络数据
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (refresh) {
                                        Constant.serializableClass(page, Constant.getDataPath(mContext.getApplicationContext(), "SHOW"));//刷新时存储
                                    }
                                }
                            };
                            // A new thread per response keeps the file write off the main thread;
                            // only refresh pages are written.
                            new Thread(runnable).start();
                            loadData(showListPojo);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; no message is shown to the user.
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Rows, cursor and isRefresh stay as they were, so pulling again repeats the same
                // request.
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                // 停止刷新
                mPullToRefreshListView.onRefreshComplete();
            }
        };

        // The hosting activity must be a BaseActivity to reach its request queue; any other host
        // makes the cast throw ClassCastException.
        NetReqManager showListRequest = new NetReqManager(mContext, url, listener, errorListener, params);
        ((BaseActivity) getActivity()).queue.add(showListRequest);
    }

    /**
     * Clears on refresh, appends in order and notifies once. Example: a refresh page of 10 items
     * replaces every row with those 10 and sets last_show_id to the tenth item's id; an empty page
     * adds nothing and leaves the cursor.
     */
    private void loadData(List<ShowListPoJo> showListPojo) {
        if (isRefresh) {
            buyerShowAdapter.clear();
        }
        for (int i = 0; i < showListPojo.size(); i++) {
            buyerShowAdapter.addItem(showListPojo.get(i));
        }
        buyerShowAdapter.notifyDataSetChanged();
        if (showListPojo.size() != 0) {
            last_show_id = showListPojo.get(showListPojo.size() - 1).getId();
        }
        // Pull-up stays disabled until onPullDownToRefresh restores BOTH; the extra
        // onRefreshComplete ends the pull in progress.
        if (hasMore == 0) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // 停止刷新
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Only delegates to the base class, so showing the fragment again does not refetch.
     */
    @Override
    public void onHiddenChanged(boolean isHide) {
        super.onHiddenChanged(isHide);
    }
}
