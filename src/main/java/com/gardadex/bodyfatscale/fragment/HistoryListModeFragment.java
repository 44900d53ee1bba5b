/*
 * Shows the user's measurement history as a paged list filled from the server, with
 * pull-to-refresh and pull-up load-more. onCreate builds the adapter over mDataList and requests
 * page 1. initView later attaches that adapter and wires both refresh-layout gestures to
 * getHistoryData. Each gesture sets isLoadMore just before its request, and the success handler
 * reads it to either replace the list or append to it, then ends the refresh animation. Tapping an
 * inner entry opens its detail screen, keyed by history id.
 */
package com.gardadex.bodyfatscale.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardadex.bodyfatscale.MyApplication;
import com.gardadex.bodyfatscale.R;
import com.gardadex.bodyfatscale.activity.BaseView;
import com.gardadex.bodyfatscale.activity.MeasureDetailActivity;
import com.gardadex.bodyfatscale.adapter.HistoryRVAdapter;
import com.gardadex.bodyfatscale.bean.HistoryListInfo;
import com.gardadex.bodyfatscale.httplib.Api;
import com.gardadex.bodyfatscale.httplib.RetrofitManager;
import com.gardadex.bodyfatscale.httplib.response.HttpFailResponse;
import com.gardadex.bodyfatscale.httplib.utils.RxUtil;
import com.gardadex.common.Utils.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class HistoryListModeFragment extends Fragment
        implements HistoryRVAdapter.OnListClickListener, BaseView {
    /**
     * Created once in onCreate and only changed in place with clear and addAll, each change
     * followed by notifyDataSetChanged on the adapter built from it.
     */
    private List<HistoryListInfo.ListBean.DataBeanX> mDataList;
    private HistoryRVAdapter mAdapter;
    private PtrClassicFrameLayout mRefreshLayout;
    /**
     * Last page the server returned data for. It starts at 1 and is set from each non-empty
     * response, so a refresh that returns data takes it back to 1.
     */
    private int mPageNow = 1;
    /**
     * Set true by load more and false by refresh and after each successful response; the success
     * handler reads it to choose between replacing the rows and appending them.
     */
    private boolean isLoadMore = false;
    /** The history requests in flight, dropped when the fragment is destroyed. */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    public HistoryListModeFragment() {
    }

    /**
     * The arguments Bundle is empty, so the fragment needs no input.
     */
    public static HistoryListModeFragment newInstance() {
        Bundle args = new Bundle();
        HistoryListModeFragment fragment = new HistoryListModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataList = new ArrayList<>();
        mAdapter = new HistoryRVAdapter(mDataList, getActivity(), this);
        // The first request uses mPageNow, which is still 1 at this point.
        getHistoryData(mPageNow);
    }

    /**
     * The subscription is added to mDisposables so onDestroy can cancel a request that is still
     * pending.
     */
    private void getHistoryData(int page) {
        mDisposables.add(RetrofitManager.getInstance(MyApplication.getInstance())
                .getApiService(Api.class)
                .getAllHistory(page)
                .compose(RxUtil.rxSchedulerHelper())
                .subscribe(historyListInfo -> {
                    // A refresh replaces the shown rows, while a load more keeps them and adds the
                    // new page after them.
                    if (!isLoadMore) {
                        mDataList.clear();
                    }
                    mDataList.addAll(historyListInfo.getList().getData());
                    mAdapter.notifyDataSetChanged();
                    // An empty page leaves mPageNow unchanged, so the next load more asks for the
                    // same number again: with mPageNow at 3 and page 4 empty, the next pull-up
                    // requests 4 again.
                    if (historyListInfo.getList().getData().size() == 0) {
                        ToastUtil.show(getContext(), "没有更多数据啦");
                    } else {
                        // The page number is taken from the response, not from the page that was
                        // requested.
                        mPageNow = historyListInfo.getList().getCurrent_page();
                    }

                    isLoadMore = false;
                    mRefreshLayout.refreshComplete();
                }, throwable -> {
                    // Stops the spinner first so a failed request does not leave the layout
                    // refreshing; the rows and mPageNow stay as they were.
                    mRefreshLayout.refreshComplete();
                    String errorInfo =
                            HttpFailResponse.INSTANCE.exceptionInfo(throwable, MyApplication.getInstance(), this);
                    showError(errorInfo);
                }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing here cancels pending requests, so their handlers do not run after the fragment
        // is gone.
        mDisposables.dispose();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list_mode, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void onSecondItemClick(int parentPosition, int position) {
        // parentPosition selects the group row and position selects the entry inside that group's
        // own data list.
        HistoryListInfo.ListBean.DataBeanX.DataBean data =
                mDataList.get(parentPosition).getData().get(position);
        Intent intent = new Intent(getActivity(), MeasureDetailActivity.class);
        // The detail screen receives the entry's history id under the "history_id" key.
        intent.putExtra("history_id", data.getHistory_id());
        startActivity(intent);
    }

    @Override
    public void showError(String msg) {
        ToastUtil.show(getContext(), msg);
    }

    @Override
    public void showSuccess(String msg) {

    }

    @Override
    public void tokenFailed() {

    }

    private void initView(View rootView) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Fixed size tells the RecyclerView that content changes do not alter its own dimensions.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // 设置上下拉刷新
        mRefreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                isLoadMore = true;
                // Asks for the page after the last one the server returned, for example 2 after
                // the first page has loaded.
                int page = mPageNow + 1;
                getHistoryData(page);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isLoadMore = false;
                // mPageNow becomes 1 once page 1 arrives; a failed refresh keeps the pages shown.
                getHistoryData(1);
            }
        });
    }
}
