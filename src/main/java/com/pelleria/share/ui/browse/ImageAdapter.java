/*
 * Inflates image_item rows into HotImageViewHolder and binds each one to the HotImage at its
 * position. addItems appends a page and chooses the notification: a full refresh when the list was
 * empty, otherwise an insertion of just the new range. onCreateViewHolder and onBindViewHolder
 * pass the work to the typed createItemHolder and bindItem.
 */
package com.pelleria.share.ui.browse;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelleria.share.R;
import com.pelleria.share.transfer.app.HotImage;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Appending list of HotImage items for HotImageFragment.
 */
public final class ImageAdapter extends RecyclerView.Adapter {
   final HotImageFragment owner;

   public ImageAdapter(HotImageFragment owner) {
      this.owner = owner;
      this.items = (ArrayList<HotImage>)(new ArrayList());
   }

   public HotImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from((Context)this.owner.getActivity()).inflate(R.layout.image_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(v, "v");
      return new HotImageViewHolder(this.owner, v);
   }

   public void bindItem(HotImageViewHolder holder, int position) {
      // A null holder is ignored; otherwise the holder is bound to the item at its position in
      // items.
      if(holder != null) {
         ArrayList list = this.items;
         holder.bind(list != null?(HotImage)list.get(position):null);
         Unit unit = Unit.INSTANCE;
      }

   }

   public final void addItems(ArrayList<HotImage> value) {
      Intrinsics.checkParameterIsNotNull(value, "value");
      // The size before appending is the first new position. Example: with 20 items and a page of
      // 10, notifyItemRangeInserted(20, 10) announces positions 20 to 29.
      int oldSize = ((ArrayList)this.items).size();
      this.items.addAll((Collection)value);
      if(oldSize == 0) {
         this.notifyDataSetChanged();
      } else {
         this.notifyItemRangeInserted(oldSize, ((ArrayList)value).size());
      }

   }

   @Override
   public int getItemCount() {
      ArrayList list = this.items;
      return list != null?list.size():0;
   }

   /**
    * Returns the live list itself, so changes made through it skip the notifications that addItems
    * sends.
    */
   public final ArrayList getItems() {
      return this.items;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast relies on onCreateViewHolder, which only creates HotImageViewHolder.
      this.bindItem((HotImageViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder)this.createItemHolder(parent, viewType);
      return (RecyclerView.ViewHolder)holder;
   }

   private ArrayList<HotImage> items;
}
