/*
 * Pairs a local and a remote address for a connection; only the remote one has a getter.
 */
package dz.transfer.connection;

import dz.transfer.core.net.Address;

public class EndPoint
{
  private Address local;
  private Address remote;
  
  public EndPoint() {}
  
  public EndPoint(Address local, Address remote)
  {
    this.local = local;
    this.remote = remote;
  }
  
  public Address getRemote()
  {
    return this.remote;
  }
}
