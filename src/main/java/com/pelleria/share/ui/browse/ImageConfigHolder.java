/*
 * Singleton that exposes HotImageFragment's TAG as a title and its shared DisplayImageOptions. The
 * private constructor stores itself in INSTANCE and runs from the static initializer when the
 * class first loads.
 */
package com.pelleria.share.ui.browse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class ImageConfigHolder {

   public static ImageConfigHolder INSTANCE = null;

   static {
      new ImageConfigHolder();
   }

   private ImageConfigHolder() {
      INSTANCE = this;
   }

   public final String getTitle() {
      return HotImageFragment.TAG;
   }

   public final DisplayImageOptions getOptions() {
      return HotImageFragment.imageOptions;
   }

}
