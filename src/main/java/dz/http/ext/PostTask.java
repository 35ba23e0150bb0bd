package dz.http.ext;

import b.b.a.a_2;

/**
 * Wraps the function as a Runnable, posted to the main-looper handler.
 */
final class PostTask
  implements Runnable
{
  final a_2 function;
  
  PostTask(a_2 function)
  {
    this.function = function;
  }
  
  @Override
  public final void run()
  {
    this.function.a();
  }
}
