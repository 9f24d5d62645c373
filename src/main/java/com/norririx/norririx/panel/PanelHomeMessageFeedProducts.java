/*
 * Shows products that sellers recommended to the user, in a pull-to-refresh list paged by product
 * id. The pull handlers set isRefresh and call feedProducts(), which posts the cursor. Its reply
 * listener then clears the list or appends to it, advances last_product_id and, for first pages
 * only, rebuilds newestIds and updates the tab's unread count. A reply with has_more 0 leaves only
 * pull-down enabled, and the next pull-down turns pull-up back on.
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
import com.norririx.norririx.adapter.FeedProductAdapter;
import com.norririx.norririx.base.BaseActivity;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.net.NetReqManager;
import com.norririx.norririx.util.GsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 荐宝: products sellers recommended to me, paged by the id of the last product shown; the tab counts
 * those above the newest one seen.
 */
public class PanelHomeMessageFeedProducts extends Fragment {
    private Context mContext;
    private PullToRefreshListView mPullToRefreshListView;
    private FeedProductAdapter feedProductAdapter;
    /**
     * True for the initial load and pull-down, false for pull-up; the reply listener reads it to
     * choose between replacing and appending.
     */
    private boolean isRefresh = true;
    /**
     * Id of the last product listed; it stays "" until a non-empty page arrives.
     */
    private String last_product_id = "";
    /** Ids of the first page, newest first, for the tab's unread count; null until it arrives. */
    private List<String> newestIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        feedProductAdapter = new FeedProductAdapter(mContext);
        View view = View.inflate(mContext, R.layout.panel_home_message_feed_products, null);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.message_feed_list);
        mPullToRefreshListView.setAdapter(feedProductAdapter);
        // Both pull directions start enabled; the last page turns pull-up off.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                // A pull-down restores pull-up in case a last page had disabled it.
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                feedProducts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up sends the stored cursor, so the next page starts after the last product
                // shown.
                isRefresh = false;
                feedProducts();
            }
        });
        // Loads the first page as soon as the view is built.
        feedProducts();
        return view;
    }

    /**
     * Asks for one page: the first page with an empty last_product_id, the next with the last id shown.
     * Reply result: {has_more: 0|1, products: [ProductPojo]}.
     */
    private void feedProducts() {
        Map<String, String> params = new HashMap<>();
        // A pull-down or first load sends "" for the newest page; a pull-up sends, for example,
        // "p17" if p17 is the last product listed.
        params.put("last_product_id", isRefresh ? "" : last_product_id);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The spinner is stopped first, so a failed parse or a nonzero code cannot leave
                // it running.
                mPullToRefreshListView.onRefreshComplete();
                try {
                    if (response.getInt("code") == 0) {
                        JSONObject result = response.getJSONObject("result");
                        List<ProductPojo> products = GsonUtils.getInstance().jsonToObjectList(
                                result.getJSONArray("products").toString(), ProductPojo.class);
                        if (isRefresh) {
                            // A first page replaces everything; otherwise products are added after
                            // the current ones.
                            feedProductAdapter.clear();
                        }
                        for (ProductPojo product : products) {
                            feedProductAdapter.addItem(product);
                        }
                        feedProductAdapter.notifyDataSetChanged();
                        // The cursor moves only when products arrive; an empty page leaves it
                        // unchanged.
                        if (products.size() != 0) {
                            last_product_id = products.get(products.size() - 1).getId();
                        }
                        if (isRefresh) {
                            // Records first-page ids, newest first, which the tab's unread count
                            // compares against.
                            newestIds = new ArrayList<String>();
                            for (ProductPojo item : products) {
                                newestIds.add(item.getId());
                            }
                            showUnread();
                        }
                        // has_more 0 means nothing older remains, so pull-up is switched off.
                        if (result.getInt("has_more") == 0) {
                            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only toast and stop the spinner; the list and cursor stay as they
                // were.
                Toast.makeText(mContext, "网络错误, 请重试", Toast.LENGTH_SHORT).show();
                mPullToRefreshListView.onRefreshComplete();
            }
        };
        NetReqManager request = new NetReqManager(mContext, GlobalParams.MESSAGE_FEED_PRODUCTS_URL, listener, errorListener, params);
        ((BaseActivity) getActivity()).queue.add(request);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs once the first page has set newestIds, updating the tab as the page comes on
        // screen.
        if (isVisibleToUser && newestIds != null) {
            showUnread();
        }
    }

    /**
     * The tab's count of recommendations not seen yet; the page on screen shows them all, so none then.
     */
    private void showUnread() {
        // Counted under the key "feed_product", separately from the other message tabs.
        MessageUnread.show(mContext, R.id.message_tab_feed_product, R.string.home_message_feed_product,
                MessageUnread.count(mContext, "feed_product", newestIds, getUserVisibleHint()));
    }
}
