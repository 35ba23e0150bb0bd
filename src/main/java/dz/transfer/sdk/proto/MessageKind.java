package dz.transfer.sdk.proto;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * The Interface MessageKind.
 */
public interface MessageKind extends MessageLiteOrBuilder
{
    
}
