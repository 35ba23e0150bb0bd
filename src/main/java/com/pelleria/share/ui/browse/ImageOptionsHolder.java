package com.pelleria.share.ui.browse;

import com.d.a.b.d_2;

public final class ImageOptionsHolder {

   /**
    * Set by the private constructor when the class loads.
    */
   public static ImageOptionsHolder INSTANCE = null;

   static {
      new ImageOptionsHolder();
   }

   private ImageOptionsHolder() {
      INSTANCE = this;
   }

   /**
    * Returns HotAppFragment's display options rather than options of its own.
    */
   public final d_2 getOptions() {
      return HotAppFragment.displayOptions;
   }

}
