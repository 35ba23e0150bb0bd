/*
 * Contract for objects that free their resources when the registry calls release.
 */
package dz.core.release;

public abstract interface Releasable
{
  public abstract void release();
}
