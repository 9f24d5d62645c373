/*
 * Shows a paged experience list in a pull-to-refresh list, filled first from the cached first page
 * and then from the network. The pull direction sets isRefresh, which decides whether experience
 * sends last_experience_id or an empty cursor, whether loadData clears or appends, and whether the
 * response page is written to the "EXP" cache. loadData moves the cursor to the last item's id
 * and, once the server returns has_more 0, limits the list to pulling down until the next refresh
 * restores both directions. A listener registered with ExpCallBackManager patches one row's counts
 * in place.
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
import com.norririx.norririx.adapter.ExperienceAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.plaza.ExperienceListPoJo;
import com.norririx.norririx.instance.DataInterFace;
import com.norririx.norririx.instance.ExpCallBackManager;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.Constant;
import com.norririx.norririx.util.GsonUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体验列表
 */
public class PanelHomeCircleExperience extends Fragment {
    private PullToRefreshListView mPullToRefreshListView;//下拉刷新

    private ExperienceAdapter experienceAdapter;

    private View view;//总界面
    private Context mContext;
    /**
     * Initialised to 1 in onCreateView; a 0 from the server disables pull-up in loadData, and only
     * a pull-down re-enables it.
     */
    private int hasMore;//是否有更多数据  0:没有更多数据  1:有更多数据
    /**
     * Paging cursor; loadData replaces the server's last_experience_id with the last row's id
     * whenever a page has rows.
     */
    private String last_experience_id;//刷新时传空字符串

    /**
     * 7 after a pull-down, then 14, 21 and so on for each pull-up.
     */
    private int mCurIndex;
    private SimpleDateFormat mDateFormat;
    /**
     * True from creation and after each pull-down, false after a pull-up; the response handler
     * copies it before starting the cache thread.
     */
    private boolean isRefresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before initView so the cached load and the first request both clear the adapter
        // instead of appending.
        isRefresh = true;
        hasMore = 1;
        mContext = getActivity();
        experienceAdapter = new ExperienceAdapter(mContext);
        view = View.inflate(mContext, R.layout.panel_home_circle_list, null);
        initView();
        return view;
    }

    /**
     * 获取体验列表
     */
    private void experience() {
        String url = GlobalParams.EXPERIENCE_LIST_URL;
        Map<String, String> params = new HashMap<>();
        // A refresh always sends "", and a pull-up before any cursor is known also sends "" rather
        // than null.
        params.put("last_experience_id", isRefresh ? "" : last_experience_id == null ? "" : last_experience_id);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 停止刷新
                mPullToRefreshListView.onRefreshComplete();
                // The indicator is already stopped, so a null body, a nonzero code or a JSON error
                // ends the pull with the list unchanged.
                if (response != null) {
                    try {
                        final JSONObject jsonObject = new JSONObject(response.toString());
                        int errcode = jsonObject.getInt("code");
                        // The value is unused, but a missing "errdesc" raises JSONException and
                        // the page is skipped.
                        jsonObject.getString("errdesc");
                        if (errcode == 0) { // 请求成功
                            JSONObject jsonResult = jsonObject.getJSONObject("result");
                            hasMore = jsonResult.getInt("has_more");
                            // Kept only when the returned list is empty; loadData otherwise
                            // overwrites it with the last row's id.
                            last_experience_id = jsonResult.getString("last_experience_id");
                            JSONArray experience_list = jsonResult.getJSONArray("experience_list");
//                          显示
                            final List<ExperienceListPoJo> experienceListPoJo = GsonUtils.getInstance().jsonToObjectList(experience_list.toString(), ExperienceListPoJo.class);
                            // Read now, on the main thread: a later pull changes the field.
                            final boolean refresh = isRefresh;
                            //存储网络数据
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Only a first page is written, so the cache stays one first
                                    // page.
                                    if (refresh) {
                                        Constant.serializableClass(experienceListPoJo, Constant.getDataPath(mContext.getApplicationContext(), "EXP"));
                                    }
                                }
                            };
                            // A new thread per response keeps the file write off the main thread.
                            new Thread(runnable).start();
                            loadData(experienceListPoJo);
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
        // mContext is the activity saved in onCreateView; it is cast to BaseActivity to reach its
        // request queue, and any other host makes the cast throw ClassCastException.
        NetReqManager expListRequest = new NetReqManager(mContext, url, listener, errorListener, params);
        ((BaseActivity) mContext).queue.add(expListRequest);
    }

    /**
     * Clears on refresh, appends in order and notifies once. Example: a pull-up page of 5 after 10
     * rows gives 15 rows, with last_experience_id set to the 15th row's id; an empty page adds
     * nothing and leaves the cursor.
     */
    private void loadData(List<ExperienceListPoJo> experienceListPoJo) {
        if (isRefresh) {
            experienceAdapter.clear();
        }
        for (int i = 0; i < experienceListPoJo.size(); i++) {
            experienceAdapter.addItem(experienceListPoJo.get(i));
        }
        experienceAdapter.notifyDataSetChanged();
        if (experienceListPoJo.size() != 0) {
            last_experience_id = experienceListPoJo.get(experienceListPoJo.size() - 1).getId();
        }
        // PULL_FROM_START stops further pull-ups; the extra onRefreshComplete ends the pull that
        // is in progress.
        if (hasMore == 0) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // 停止刷新
            mPullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {

        mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.elaborate_listview);
        mPullToRefreshListView.setAdapter(experienceAdapter);
        // Reset to BOTH here and by each pull-down, after loadData may have narrowed it.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Not sent while isRefresh is true; the response sets it again.
                last_experience_id = "";
                // loadData clears the list when the first page arrives, so a failed refresh keeps
                // the rows shown.
                String label = "最后更新时间: " + Constant.getTime(mDateFormat);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 是否是刷新数据
                isRefresh = true;
                // 有更多数据
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                mCurIndex = 7;
                experience();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = "最后更新时间: " + Constant.getTime(mDateFormat);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Makes experience send the stored cursor and loadData append; this page is not
                // written to the cache.
                isRefresh = false;
                mCurIndex += 7;
                experience();
            }
        });

//      获取本地缓存数据
        List<ExperienceListPoJo> exp = (List<ExperienceListPoJo>) Constant.antiSerializableClass(Constant.getDataPath(mContext.getApplicationContext(), "EXP"));
        // A null result means there is no cached page, so the cached load is skipped; the cast to
        // the list type is unchecked.
        if (exp != null) {
            // Runs with isRefresh true, so the cached rows replace the adapter contents and set
            // the cursor.
            loadData(exp);
        }
        // Requested right after the cache load; with isRefresh still true, its first page replaces
        // the cached rows.
        experience();

        // Hands the shared ExpCallBackManager instance a listener that takes an adapter position
        // and an updated entity.
        ExpCallBackManager.getInstance().setOnExpListener(new DataInterFace() {
            @Override
            public void resetData(int position, Object o) {
                ExperienceListPoJo expEntity = null;
                if (o instanceof ExperienceListPoJo) {
                    expEntity = (ExperienceListPoJo) o;
                }
                // 404 means there is no list position to write back to, so nothing is read or
                // changed.
                if (expEntity != null && position != 404) {
                    // Mutates the row object the adapter already holds, copying only the favourite
                    // count, the comment count and the favourite flag.
                    ExperienceListPoJo experienceListPoJo = (ExperienceListPoJo) experienceAdapter.getItem(position);
                    experienceListPoJo.setFavourite_count(expEntity.getFavourite_count());
                    experienceListPoJo.setComment_count(expEntity.getComment_count());
                    experienceListPoJo.setIs_favourite(expEntity.getIs_favourite());
                    if (position != 404) {
                        experienceAdapter.setExpData(position, experienceListPoJo);
                    }
                    experienceAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only calls the base implementation, so showing the fragment again does not refetch.
     */
    @Override
    public void onHiddenChanged(boolean isHide) {
        super.onHiddenChanged(isHide);
    }
}
