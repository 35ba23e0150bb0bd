/*
 * A datagram payload with its remote address and a broadcast flag; UdpTransport sets the flag on
 * received packets and, when sending, uses it to choose the broadcast target over the address.
 */
package dz.transfer.core.message;

import dz.transfer.core.net.HostPortAddress;

public class UdpMessage extends DataBuffer{
	
	private boolean broadcast = false;
	private HostPortAddress address;
	
	public void setAddress(HostPortAddress addr){
		this.address = addr;
	}
	
	public void setBroadcast(boolean b){
		this.broadcast = b;
	}
	
	public boolean isBroadcast(){
		return broadcast;
	}
	
	public HostPortAddress getAddress(){
		return this.address;
	}
	
}
