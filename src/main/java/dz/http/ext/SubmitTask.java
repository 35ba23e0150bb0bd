/*
 * Runnable wrapper that lets AsyncTaskRunner.submit run a Kotlin function on the thread pool.
 */
package dz.http.ext;

import kotlin.jvm.functions.Function0;

final class SubmitTask
  implements Runnable
{
  final Function0 function;
  
  SubmitTask(Function0 function)
  {
    this.function = function;
  }
  
  @Override
  public final void run()
  {
    this.function.invoke();
  }
}
