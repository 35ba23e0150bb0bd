/*
 * Shows a short toast with the given text in the given context.
 */
package dz.http.ext;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils
{
  public static final void showToast(String text, Context context)
  {
    // A null text throws here, before the context is checked.
    Intrinsics.checkParameterIsNotNull(text, "$receiver");
    // A null context is ignored.
    if (context != null) {
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
  }
}
