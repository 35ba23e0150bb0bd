package dz.http.ext;

import b.b.a.a_2;

/**
 * Wraps the function as a Runnable for the executor, so it runs on a pool thread.
 */
final class SubmitTask
  implements Runnable
{
  final a_2 function;
  
  SubmitTask(a_2 function)
  {
    this.function = function;
  }
  
  @Override
  public final void run()
  {
    this.function.a();
  }
}
