/*
 * Runnable wrapper that lets AsyncTaskRunner.post run a Kotlin function on the main handler.
 */
package dz.http.ext;

import kotlin.jvm.functions.Function0;

final class PostTask
  implements Runnable
{
  final Function0 function;
  
  PostTask(Function0 function)
  {
    this.function = function;
  }
  
  @Override
  public final void run()
  {
    this.function.invoke();
  }
}
