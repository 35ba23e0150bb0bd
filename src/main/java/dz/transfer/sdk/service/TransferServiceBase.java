/*
 * Holds the decode listener that receives dispatched messages, and empty stop and running-state
 * hooks for subclasses to override.
 */
package dz.transfer.sdk.service;

import dz.transfer.sdk.decoder.DecodeListener;

public abstract class TransferServiceBase
{
	//	input parser
	DecodeListener parser;
	
	public void onStopped(){
		
	};
	
	public void setParser(DecodeListener parser)
	{ 
		if(parser==null)
			throw new IllegalArgumentException("parser cant not null");
		
		this.parser=parser;
	}
	
	public void onRunningChanged(boolean running)
	{
		
	}



}
