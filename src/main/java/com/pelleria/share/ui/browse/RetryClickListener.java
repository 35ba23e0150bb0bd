/*
 * Listener for the retry button shown after an empty hot-app page; a click calls loadData on the
 * HotAppFragment, reached through the update task and its loaded action.
 */
package com.pelleria.share.ui.browse;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
    final HotAppsUpdateTask outer;

    RetryClickListener(HotAppsUpdateTask outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(View view) {
        outer.outer.owner.loadData();
    }
}
