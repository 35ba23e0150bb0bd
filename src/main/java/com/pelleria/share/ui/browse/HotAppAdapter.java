/*
 * RecyclerView adapter that shows a growing list of AppInfo for a HotAppFragment, inflating
 * hot_app_item rows into AppViewHolder. setApps appends a page instead of replacing the list, so
 * repeated loads add up.
 */
package com.pelleria.share.ui.browse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelleria.share.R;
import com.pelleria.share.transfer.app.AppInfo;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class HotAppAdapter extends RecyclerView.Adapter {
    final HotAppFragment owner;

    public HotAppAdapter(HotAppFragment owner) {
        this.owner = owner;
        this.apps = new ArrayList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The owning fragment's activity supplies the inflater, so the fragment must be attached
        // when rows are created.
        View v = LayoutInflater.from((Context) owner.getActivity()).inflate(R.layout.hot_app_item, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(v, "v");
        return new AppViewHolder(owner, v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof AppViewHolder) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            AppInfo appInfo = (AppInfo) this.apps.get(position);
            Intrinsics.checkExpressionValueIsNotNull(appInfo, "apps.get(position)");
            viewHolder.bind(appInfo);
        }
    }

    @Override
    public int getItemCount() {
        ArrayList arrayList = this.apps;
        return arrayList != null ? arrayList.size() : 0;
    }

    public final void setApps(ArrayList<AppInfo> value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        // Appends without removing duplicates, and notifyDataSetChanged redraws every row even
        // when the page only adds to the end.
        this.apps.addAll(value);
        notifyDataSetChanged();
    }

    /**
     * Created empty in the constructor and only grows.
     */
    private ArrayList<AppInfo> apps;
}
