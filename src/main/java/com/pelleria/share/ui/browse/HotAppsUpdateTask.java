/*
 * Applies one loaded page of hot apps to the owning HotAppFragment. It hides progress, appends the
 * apps or shows a retry button, sets the load-more footer status, and then clears the fragment's
 * loading and refreshing flags. It runs through AsyncTaskRunner.post from HotAppsLoadedAction and
 * reaches the fragment through outer.owner.
 */
package com.pelleria.share.ui.browse;

import com.pelleria.share.widget.LoadMoreRecyclerView;
import com.pelleria.share.widget.LoadMoreStatus;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HotAppsUpdateTask extends Lambda implements Function0 {
    final HotAppsLoadedAction outer;
    final ArrayList hotApps;

    HotAppsUpdateTask(HotAppsLoadedAction outer, ArrayList hotApps) {
        super(0);
        this.outer = outer;
        this.hotApps = hotApps;
    }

    @Override
    public Object invoke() {
        updateList();
        return Unit.INSTANCE;
    }

    public final void updateList() {
        LoadMoreRecyclerView recyclerView;
        LoadMoreRecyclerView recyclerView2;
        LoadMoreRecyclerView recyclerView3;
        HotAppAdapter adapter;
        // During a refresh, both the progress view and the retry button are left unchanged.
        if (!outer.owner.getRefreshing()) {
            outer.owner.hideProgress();
        }
        // An empty page adds nothing; outside a refresh it shows a retry button whose click calls
        // loadData again.
        if (((ArrayList) hotApps).size() == 0) {
            if (!outer.owner.getRefreshing()) {
                outer.owner.showRetryButton(new RetryClickListener(this));
            }
        } else {
            adapter = outer.owner.getAdapter();
            if (adapter != null) {
                adapter.setApps(hotApps);
            }
        }
        // END is chosen whenever paging reports no more data, whatever the page size; otherwise an
        // empty page gives FAILED and a non-empty page gives NOTHING. For example, an empty page
        // while more pages are expected shows FAILED.
        if (!outer.owner.getPaging().isHasMore()) {
            recyclerView = outer.owner.getRecyclerView();
            if (recyclerView != null) {
                recyclerView.setStatus(LoadMoreStatus.END);
            }
        } else if (((ArrayList) hotApps).size() == 0) {
            recyclerView2 = outer.owner.getRecyclerView();
            if (recyclerView2 != null) {
                recyclerView2.setStatus(LoadMoreStatus.FAILED);
            }
        } else {
            recyclerView3 = outer.owner.getRecyclerView();
            if (recyclerView3 != null) {
                recyclerView3.setStatus(LoadMoreStatus.NOTHING);
            }
        }
        // Both flags are cleared on every path, whether the page was empty or not.
        outer.owner.setLoading(false);
        outer.owner.setRefreshing(false);
    }
}
