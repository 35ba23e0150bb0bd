/*
 * Zero-argument callback bound to a HotAppFragment; invoking it calls the fragment's loadMore.
 */
package com.pelleria.share.ui.browse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HideLoadingAction extends Lambda implements Function0 {
    final HotAppFragment owner;

    HideLoadingAction(HotAppFragment owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public Object invoke() {
        hideLoading();
        return Unit.INSTANCE;
    }

    public final void hideLoading() {
        owner.loadMore();
    }
}
