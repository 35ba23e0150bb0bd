/*
 * Container fragment that registers two child modules in order: photos, backed by
 * HotImageFragment, and apps, backed by HotAppFragment, each titled from a string resource.
 * onFragmentCreated only checks its argument for null.
 */
package com.pelleria.share.ui.browse;

import android.content.Context;

import com.pelleria.share.BaseFragment;
import com.pelleria.share.ContainerFragment;
import com.pelleria.share.ModuleInfo;
import com.pelleria.share.R;

import kotlin.jvm.internal.Intrinsics;

public final class ShareModulesFragment extends ContainerFragment {
   @Override
   public void setupContent() {
      // getActivity is read again before each module and must be non-null both times, or the
      // Kotlin null check throws.
      Context context = (Context)this.getActivity();
      Intrinsics.checkExpressionValueIsNotNull(context, "getActivity()");
      String title = context.getString(R.string.module_photos);
      Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(this)");
      this.addModule(new ModuleInfo(title, HotImageFragment.class), false);
      context = (Context)this.getActivity();
      Intrinsics.checkExpressionValueIsNotNull(context, "getActivity()");
      title = context.getString(R.string.module_apps);
      Intrinsics.checkExpressionValueIsNotNull(title, "context.getString(this)");
      this.addModule(new ModuleInfo(title, HotAppFragment.class), true);
   }

   @Override
   public void onFragmentCreated(BaseFragment fragment) {
      Intrinsics.checkParameterIsNotNull(fragment, "fragment");
   }
}
