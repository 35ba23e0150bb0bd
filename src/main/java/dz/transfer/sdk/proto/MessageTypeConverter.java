package dz.transfer.sdk.proto;

import com.b.a.dy;

/**
 * Has no members of its own; it is only held as the enum's converter.
 */
final class MessageTypeConverter implements dy
{
}
