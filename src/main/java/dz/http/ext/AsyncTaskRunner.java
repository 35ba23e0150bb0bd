/*
 * Runs functions on a shared four-thread pool through submit, or on the main looper through post
 * and postDelayed, using static state. The class initializer builds the single instance, which
 * registers with ReleaseRegistry. The pool and the main handler are created lazily. release shuts
 * the pool down and drops both references, and the next submit or post builds them again. submit
 * also registers the runner again, because the registry empties its list on release.
 */
package dz.http.ext;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import dz.core.release.Releasable;
import dz.core.release.ReleaseRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncTaskRunner
  implements Releasable
{
  public static ExecutorService executor;
  public static Handler mainHandler;
  public static AsyncTaskRunner instance = null;
  
  static
  {
    // The constructor stores itself in instance, so the value of this new expression is not kept.
    new AsyncTaskRunner();
  }
  
  private AsyncTaskRunner()
  {
    instance = this;
    ReleaseRegistry.instance.register(this);
  }
  
  private final void ensureExecutor()
  {
    if (executor == null) {
      // Created lazily with 4 threads. It is recreated on the next submit after release(), which
      // emptied the registry, so the runner registers again for the next release.
      executor = Executors.newFixedThreadPool(4);
      if (!ReleaseRegistry.releasables.contains(this)) {
        ReleaseRegistry.instance.register(this);
      }
    }
  }
  
  @Override
  public void release()
  {
    mainHandler = null;
    if (executor != null) {
      // shutdown lets tasks already submitted finish but accepts no new ones.
      executor.shutdown();
    }
    executor = null;
  }
  
  public final void postDelayed(long delayMillis, Function0 function)
  {
    Intrinsics.checkParameterIsNotNull(function, "f");
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    Handler handler = mainHandler;
    if (handler != null) {
      handler.postDelayed(new DelayedPostTask(function), delayMillis);
    }
  }
  
  public final void post(Function0 function)
  {
    Intrinsics.checkParameterIsNotNull(function, "f");
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    Handler handler = mainHandler;
    if (handler != null) {
      handler.post(new PostTask(function));
    }
  }
  
  public final void submit(Function0 function)
  {
    Intrinsics.checkParameterIsNotNull(function, "b");
    ensureExecutor();
    if (executor != null) {
      executor.submit(new SubmitTask(function));
    }
  }
}
