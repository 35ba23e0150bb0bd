/*
 * Holds the guid value taken from HTTP request headers by parseGuid.
 */
package dz.transfer.sdk.decoder;

public class HttpHeaders {
	
	public String guid;
	
}
