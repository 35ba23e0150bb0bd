/*
 * Singleton that returns HotAppFragment's shared DisplayImageOptions; the static initializer
 * creates the single instance, and its constructor stores it in INSTANCE.
 */
package com.pelleria.share.ui.browse;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class ImageOptionsHolder {

   public static ImageOptionsHolder INSTANCE = null;

   static {
      new ImageOptionsHolder();
   }

   private ImageOptionsHolder() {
      INSTANCE = this;
   }

   public final DisplayImageOptions getOptions() {
      return HotAppFragment.displayOptions;
   }

}
