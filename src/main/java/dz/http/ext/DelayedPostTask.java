/*
 * Wraps a Kotlin function as a Runnable so AsyncTaskRunner.postDelayed can queue it on the main
 * handler.
 */
package dz.http.ext;

import kotlin.jvm.functions.Function0;

final class DelayedPostTask
  implements Runnable
{
  final Function0 function;
  
  DelayedPostTask(Function0 function)
  {
    this.function = function;
  }
  
  @Override
  public final void run()
  {
    this.function.invoke();
  }
}
