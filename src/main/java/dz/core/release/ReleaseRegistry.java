/*
 * Keeps one process-wide list of Releasable objects. register appends to it, and release calls
 * each non-null entry in registration order, logging each one, then empties the list. A second
 * release does nothing until new objects register.
 */
package dz.core.release;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReleaseRegistry
  implements Releasable
{
  public static final String TAG = "Releaseables";
  public static final ReleaseRegistry instance;
  public static ArrayList releasables;
  
  static
  {
    instance = new ReleaseRegistry();
  }
  
  private ReleaseRegistry()
  {
    // The list is static but created here, so it exists once the class initializer has built the
    // single instance.
    releasables = new ArrayList();
  }
  
  @Override
  public void release()
  {
    Iterator iterator = releasables.iterator();
    while (iterator.hasNext())
    {
      Releasable releasable = (Releasable)iterator.next();
      Log.d(TAG, "release: " + releasable);
      if (releasable != null) {
        releasable.release();
      }
    }
    // Clearing means each object must register again to take part in the next release; an object
    // added twice is released twice.
    releasables.clear();
  }
  
  public final void register(Releasable releasable)
  {
    Intrinsics.checkParameterIsNotNull(releasable, "r");
    releasables.add(releasable);
  }
}
