package dz.http.ext;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastUtils
{
  public static final void showToast(String text, Context context)
  {
    Intrinsics.checkParameterIsNotNull(text, "$receiver");
    // A null context is ignored. 0 is Toast.LENGTH_SHORT.
    if (context != null) {
      Toast.makeText(context, (CharSequence)text, 0).show();
    }
  }
}
