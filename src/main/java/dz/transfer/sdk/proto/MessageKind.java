package dz.transfer.sdk.proto;

import com.b.a.er;

/**
 * The Interface MessageKind.
 */
public interface MessageKind extends er
{
    
}
