package dz.transfer.sdk.proto;

import com.google.protobuf.Internal;

/**
 * The command of a CommandPacket. Its number is what travels in the packet.
 */
public enum CmdType implements Internal.EnumLite
{
    /**
     * These numbers travel in packets, so a command keeps its number. A new command takes a number
     * no other command has.
     */
    SCAN_LAN(1),
    SCAN_REPLY(2),
    SCAN_AP_CREATOR(3),
    SCAN_AP_CREATOR_REPLY(4),
    TCP_SERVER_CLOSED(5),
    REQUEST_CONNECT(6),
    AGREE_CONNECT(7),
    REFUSE_CONNECT(8),
    ROOM_FULL(9),
    ROOM_INFO_REPLY(10),
    DEVICE_INTO_ROOM(11),
    DEVICE_LEAVE_ROOM(12),
    CLOSE_ROOM(13),
    KEEP_ALIVE(14),
    CAT_STATUS_CHANGED(15),
    CAT_TAKE_PIC(16),
    TASK_AVAILABLE(17),
    TASK_DELETE_BY_CLIENT(18),
    TASK_DELETE_BY_SERVER(19);

    private final int number;

    CmdType(int number)
    {
        this.number = number;
    }

    @Override
    public int getNumber()
    {
        return number;
    }

    /**
     * Returns null for a number that no command has.
     */
    public static CmdType forNumber(int number)
    {
        // A number no command has, such as 0 or 20, finds nothing and returns null.
        for (CmdType type : values())
        {
            if (type.number == number)
                return type;
        }
        return null;
    }
}
