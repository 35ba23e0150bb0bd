package dz.http.ext;

import b.b.a.a_2;

/**
 * Wraps the function as a Runnable, posted with a delay on the main looper.
 */
final class DelayedPostTask
  implements Runnable
{
  final a_2 function;
  
  DelayedPostTask(a_2 function)
  {
    this.function = function;
  }
  
  @Override
  public final void run()
  {
    this.function.a();
  }
}
