/*
 * Shows DeviceIcon objects in a ListView through an ArrayAdapter backed by the icons list, and
 * forwards item clicks to an OnIconClickedListener. Each icon's index field mirrors its list
 * position: addIcon assigns it, and removeIcon renumbers all remaining icons after a removal.
 */
package com.pelleria.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelleria.share.R;
import com.pelleria.share.log.Logger;
import com.pelleria.share.log.OnIconClickedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Presents a list of device icons and reports clicks on them.
 */
public class DeviceListView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * The adapter uses this list as its storage, so adapter add, remove and clear change it
     * directly, and getIcons returns the live list.
     */
    private List<DeviceIcon> icons = new ArrayList<DeviceIcon>();
    private OnIconClickedListener listener;
    private ArrayAdapter<DeviceIcon> adapter;

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        adapter = new ArrayAdapter<DeviceIcon>(context, R.layout.device_list_item, R.id.device_name, icons);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }

    public int addIcon(DeviceIcon icon) {
        Logger.debug("DeviceListView", "addIcon:" + icon);
        adapter.add(icon);
        // The index is the icon's position in the list; removeIcon renumbers the icons after it.
        icon.index = icons.size() - 1;
        return icon.index;
    }

    public void clearIcons() {
        // Cleared icons keep their old index values.
        adapter.clear();
    }

    /**
     * The id is matched against index values; if no icon has it, nothing changes.
     */
    public void removeIcon(int id) {
        Logger.debug("DeviceListView", "removeIcon:" + id);
        for (DeviceIcon icon : icons) {
            if (icon.index == id) {
                adapter.remove(icon);
                for (int i = 0; i < icons.size(); i++)
                    icons.get(i).index = i;
                // Leaving the loop right after the removal is required, because continuing to
                // iterate a list that was just modified would throw
                // ConcurrentModificationException.
                break;
            }
        }
   }

    public List<DeviceIcon> getIcons() {
        return icons;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The click position can index icons directly, because the adapter shows this same
            // list in order.
            listener.onResult(icons.get(position));
        }
    }

    public void setOnIconClickedListener(OnIconClickedListener listener) {
        this.listener = listener;
    }
}
