package dz.transfer.sdk.proto;

import com.google.protobuf.Internal;

/**
 * Maps a wire code back to its MessageType; it is only held as the enum's converter.
 */
final class MessageTypeConverter implements Internal.EnumLiteMap<MessageType>
{
    @Override
    public MessageType findValueByNumber(int code)
    {
        return MessageType.fromCode(code);
    }
}
