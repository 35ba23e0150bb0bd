/*
 * Shows one direction of the transfer history, sent or received, as a list grouped by day. Records
 * are read from the database on a background task, newest first, then interleaved with date
 * headers and handed to HistoryAdapter through the shared items field. Event bus events put new
 * records at the top while the fragment lives, and removals rebuild the headers from the remaining
 * records. setSentHistory must be called before the view is created, because the load and both
 * event handlers read that flag.
 */
package com.pelleria.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.pelleria.share.history.HistoryItem;
import com.pelleria.share.log.DateTimeUtils;
import com.pelleria.share.log.Logger;
import com.pelleria.share.transfer.ReceiveHistoryEvent;
import com.pelleria.share.transfer.EventBusHolder;
import com.pelleria.share.transfer.SendHistoryEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HistoryFragment extends BaseFragment {

    private TextView emptyView;
    private RecyclerView recyclerView;
    HistoryAdapter adapter;

    /**
     * Mixed list of DateHeaderItem and HistoryItem elements that the adapter renders in order;
     * null means there are no records.
     */
    List items;
    HistoryActions actions;

    private boolean isSentHistory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so events reach only a live fragment.
        EventBusHolder.getInstance().register(this);
        actions = new HistoryActions(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        reloadAsync();
    }

    public String formatDateLabel(Context context, long timestamp) {
        return DateTimeUtils.isToday(timestamp) ? context.getString(R.string.today) :
                DateTimeUtils.isYesterday(timestamp) ? context.getString(R.string.yesterday) :
                        DateTimeUtils.formatDateTime(context, timestamp);
    }


    /**
     * Inserts a header before the first record and before each record whose day differs from the
     * previous one, so records must already be sorted by time. For example, records at 10:00
     * today, 08:00 today and 20:00 yesterday give header(today), rec, rec, header(yesterday), rec.
     * Returns null for a null or empty list.
     */
    public List addDateHeaders(List src) {
        if (src == null || src.size() == 0)
            return null;

        List dst = new ArrayList(src.size() + 10);
        int index = 0;
        for (final Object object : src) {
            HistoryItem item = (HistoryItem) object;

            DateHeaderItem dateHeader = null;
            if (index == 0) {
                String label = formatDateLabel(getActivity(), item.lastTime);
                dateHeader = new DateHeaderItem(item.lastTime, label);
            } else {
                HistoryItem prevItem = (HistoryItem) src.get(index - 1);
                if (!DateTimeUtils.isSameDay(prevItem.lastTime, item.lastTime)) {
                    dateHeader = new DateHeaderItem(item.lastTime, formatDateLabel(getActivity(), item.lastTime));
                }
            }

            if (dateHeader != null) {
                dst.add(dateHeader);
            }

            dst.add(item);
            index++;
        }
        return dst;
    }

    public void addItem(final HistoryItem item) {
        if (items == null)
            items = new ArrayList();

        // Only the first header matters because new records go to the top. If it already covers
        // the new record's day, it is removed so the header added below does not repeat it. The
        // loop stops right after, before the iterator can see the changed list.
        for (final Object object : items) {
            if (!(object instanceof DateHeaderItem))
                continue;

            DateHeaderItem dateHeaderItem = (DateHeaderItem) object;
            if (DateTimeUtils.isSameDay(item.lastTime, dateHeaderItem.timestamp)) {
                items.remove(object);
            }

            break;
        }

        DateHeaderItem dateHeaderItem = new DateHeaderItem(item.lastTime, formatDateLabel(getActivity(), item.lastTime));

        items.add(0, item);
        items.add(0, dateHeaderItem);
        setEmptyViewVisible(false);
    }

    public void setSentHistory(boolean isSentHistory) {
        this.isSentHistory = isSentHistory;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyView = (TextView) v.findViewById(R.id.txt_empty);

        return v;
    }

    /**
     * Runs on the background thread, so each record's icon is also loaded off the main thread.
     */
    public List loadHistory() {
        List<HistoryItem> data = new Select().from(HistoryItem.class)
                .where("isSender = ?", isSentHistory ? 1 : 0)
                .orderBy("last_time desc").execute();

        for (HistoryItem item : data) {
            item.loadIcon(getActivity());
        }

        Logger.log("HistoryFragment", "loadData isSentHistory:" + isSentHistory + " data size:" + (data != null ? data.size() : 0));
        return data;
    }

    public void setEmptyViewVisible(boolean value) {
        emptyView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void reloadAsync() {
        // Before createContentView there is no adapter to notify, so nothing is loaded.
        if (recyclerView == null)
            return;

        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                Logger.log("HistoryFragment", "begin load data async");
                return loadHistory();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showProgress();
            }

            @Override
            protected void onPostExecute(List data) {
                hideProgress();

                Logger.log("HistoryFragment", "load data async finished, data size:" + (data == null ? 0 : data.size()));
                // An empty result shows the empty view, and addDateHeaders then yields null.
                setEmptyViewVisible(data == null || data.size() <= 0);

                items = addDateHeaders(data);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Received records go only to the received-history fragment; the SendHistoryEvent handler
     * below does the same for sent records.
     */
    public void onEventMainThread(ReceiveHistoryEvent event) {
        if (isSentHistory)
            return;

        addItem(event.item);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(SendHistoryEvent event) {
        if (!isSentHistory)
            return;

        addItem(event.item);
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the record from the list by identity. On a separate thread it deletes the database
     * row and, for received records, the file. It then rebuilds the headers so a day left with no
     * records loses its header.
     */
    void removeItem(final HistoryItem item) {
        int index = 0;
        for (final Object object : items) {
            if (object == item) {
                items.remove(index);
                break;
            }

            index++;
        }
        adapter.notifyDataSetChanged();

        new Thread(new Runnable() {
            @Override
            public void run() {
                item.delete();
                try {
                    if (!item.isSender) {
                        Logger.log("HistoryFragment", "delete file:" + item.filePath);
                        new File(item.filePath).delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Dropping the old headers and regrouping removes orphaned headers; for example, deleting
        // yesterday's only record leaves header(today), rec instead of a dangling yesterday
        // header.
        List dst = new LinkedList();
        for (Object obj : items) {
            if (obj instanceof HistoryItem)
                dst.add(obj);
        }

        items = addDateHeaders(dst);
        adapter.notifyDataSetChanged();

        // An empty dst makes items null, which the adapter counts as zero rows.
        if (dst.size() == 0) {
            setEmptyViewVisible(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBusHolder.getInstance().unregister(this);
    }
}
