/*
 * Shows the user's feedback records as a paged list with pull-to-refresh and load-more, asking the
 * presenter for pages of 20 and receiving its results through the TViewUpdate callbacks. The first
 * fetch, a refresh and each load-more all call feedBackDetail, and setViewDataChange either
 * replaces or appends the rows depending on the shared page counter. Every result or error
 * callback stops whichever progress state is active: the swipe spinner if a refresh is running,
 * otherwise the adapter's load-more footer. Tapping a row opens the detail screen.
 */
package com.vallavan.vallavan.vallavan;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.vallavan.R;
import com.vallavan.vallavan.adapter.FeedBackAdapter;
import com.vallavan.vallavan.base.BaseFragment;
import com.vallavan.vallavan.base.XgBaseApp;
import com.vallavan.vallavan.entity.FeedDetailBean;
import com.vallavan.vallavan.present.FeedBackPersent;
import com.vallavan.vallavan.utils.LogUtils;
import com.vallavan.vallavan.utils.TViewUpdate;
import com.vallavan.vallavan.utils.ToastUtil;
import com.vallavan.vallavan.views.ViewNo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 反馈列表
 */

public class FeedBackListFragment extends BaseFragment implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, TViewUpdate {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;
    private List<FeedDetailBean.ListBean> list;
    private FeedBackAdapter feedBackAdapter;
    private FeedBackPersent feedBackPersent;
    /**
     * Page to request next. It starts at 1, is reset to 1 by a refresh, and only advances after a
     * non-empty page has been shown.
     */
    private int page = 1;
    private FeedDetailBean feedDetailBean;

    @Override
    protected int getLayoutId() {
        return R.layout.feed_back_list_fragment;
    }

    @Override
    protected void initViews() {
        recyclerView = getViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        swipeLayout = getViewById(R.id.swipeLayout);
        list = new ArrayList<>();
        feedBackAdapter = new FeedBackAdapter(R.layout.feed_back_item, list);
        feedBackAdapter.bindToRecyclerView(recyclerView);
        feedBackAdapter.isFirstOnly(true);
        feedBackAdapter.openLoadAnimation();
        // The adapter starts with an empty list, so the empty view set below shows until data
        // arrives.
        feedBackAdapter.setNotDoAnimationCount(6);
        feedBackAdapter.setEmptyView(ViewNo.showNoView(getActivity(), "暂无记录", R.drawable.nodata));
        recyclerView.setAdapter(feedBackAdapter);
        initListener();
    }

    private void initListener() {
        // Binding the load-more listener to the RecyclerView makes the adapter call
        // onLoadMoreRequested when the user scrolls to the end.
        feedBackAdapter.setOnLoadMoreListener(this, recyclerView);
        swipeLayout.setOnRefreshListener(this);
        feedBackAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), FeedBackDetailActivity.class);
                // The detail screen receives the whole loaded list plus the tapped index, not only
                // the tapped item.
                intent.putExtra("list", (Serializable) feedBackAdapter.getData());
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void lazyFetchData() {
        // The presenter is created here, so onRefresh and onLoadMoreRequested depend on the lazy
        // fetch having run first.
        feedBackPersent = new FeedBackPersent(this, getActivity());
        // Requests the first page of 20. The page field is still 1 at this point, so the result
        // replaces the list.
        feedBackPersent.feedBackDetail(XgBaseApp.getToken(), "http://patrolling.example/patrolling/patrollinginfologs", 20, 1);

    }

    @Override
    public void onLoadMoreRequested() {
        LogUtils.i("TAG", "进入了加载更多的回调page=" + page);
        // Uses page as it stands, which already points one past the last loaded page. For example,
        // after page 1 arrives, page is 2 and this call requests page 2.
        feedBackPersent.feedBackDetail(XgBaseApp.getToken(), "http://patrolling.example/patrolling/patrollinginfologs", 20, page);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // Closes any load-more state before page 1 is reloaded, so the result is handled by the
        // isRefreshing branch in the callbacks.
        feedBackAdapter.loadMoreEnd(true);
        feedBackPersent.feedBackDetail(XgBaseApp.getToken(), "http://patrolling.example/patrolling/patrollinginfologs", 20, 1);
    }

    @Override
    public void setViewShow(Message msg) {

    }

    @Override
    public void setViewHide(Message msg) {
        switch (msg.what) {
            // Code 99998 only ends the running refresh or marks the load-more as failed so it can
            // be retried. The list is left as it is.
            case 99998:
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                } else {
                    if (feedBackAdapter.isLoading()) {
                        feedBackAdapter.loadMoreFail();
                    }
                }
                break;
            case 99999:
                // Code 99999 on the first page clears the list, so the empty view appears. A
                // load-more is marked as having reached the end.
                if (page == 1) {
                    feedBackAdapter.setNewData(null);
                }
                if (swipeLayout.isRefreshing()) {
                    swipeLayout.setRefreshing(false);
                } else {
                    if (feedBackAdapter.isLoading()) {
                        feedBackAdapter.loadMoreEnd();
                    }
                }
                break;
        }
    }

    @Override
    public void setViewContent(Message msg) {

    }

    @Override
    public void setViewDataChange(Message msg) {
        switch (msg.what) {
            case 0:
                feedDetailBean = (FeedDetailBean) msg.obj;
                // For a non-empty page, the rows replace the list when page is 1 and are appended
                // otherwise. A null or empty list falls to the else branch.
                if (feedDetailBean.getList() != null && feedDetailBean.getList().size() > 0) {
                    if (page == 1) {
                        LogUtils.i("TAGList", "setNewData");
                        feedBackAdapter.setNewData(feedDetailBean.getList());
                    } else {
                        feedBackAdapter.addData(feedDetailBean.getList());
                        LogUtils.i("TAGList", "addData");
                    }
                    LogUtils.i("TAGList", "swipeLayoutIsRefresh?" + swipeLayout.isRefreshing());
                    LogUtils.i("TAGList", "feedBackAdapterIsLoading?" + feedBackAdapter.isLoading());
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    } else {
                        if (feedBackAdapter.isLoading()) {
                            feedBackAdapter.loadMoreComplete();
                        }
                    }
                    // Turns load-more off when the loaded rows do not fill the screen, so a short
                    // first page does not trigger an immediate load-more.
                    feedBackAdapter.disableLoadMoreIfNotFullPage();
                    // page is incremented only here. An empty or failed response leaves it
                    // unchanged, so the next load-more asks for the same page again.
                    page++;
                } else {
                    // On an empty response, the first page clears the list to show the empty view.
                    // A later page marks the end of the data, which stops further load-more calls.
                    if (page == 1) {
                        feedBackAdapter.setNewData(null);
                    }
                    LogUtils.i("TAGList", "else swipeLayoutIsRefresh?" + swipeLayout.isRefreshing());
                    LogUtils.i("TAGList", "else feedBackAdapterIsLoading?" + feedBackAdapter.isLoading());
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    } else {
                        if (feedBackAdapter.isLoading()) {
                            feedBackAdapter.loadMoreEnd();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void viewGoNext(Message msg) {

    }

    @Override
    public void viewToBack(Message msg) {
        if (msg.what == 10000) {
            // Assumes the host is NewFeedBackActivity. Any other host makes this cast throw a
            // ClassCastException.
            NewFeedBackActivity newFeedBackActivity = (NewFeedBackActivity) getActivity();
            newFeedBackActivity.showDialog(getActivity());
        }
    }

    @Override
    public void setToastShow(String msg, int Type) {
        // Errors reported through a toast reset progress the same way code 99998 does, then show
        // the message with its type.
        if (swipeLayout.isRefreshing()) {
            swipeLayout.setRefreshing(false);
        } else {
            if (feedBackAdapter.isLoading()) {
                feedBackAdapter.loadMoreFail();
            }
        }

        ToastUtil.ShowError(getActivity(), msg, Type);
    }
}
