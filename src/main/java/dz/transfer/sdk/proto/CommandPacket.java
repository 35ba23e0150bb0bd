/*
 * Writes and reads the command body by hand with protobuf's coded streams: field 1 is the command
 * number, 2 the sending device as nested bytes, 3 one entry per listed device, 4 the resource id
 * and 5 the path. toByteArray and parseFrom use the same field numbers, so a packet parsed from
 * bytes serializes back to the same fields. Fields missing from the input keep the defaults set
 * here.
 */
package dz.transfer.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of a cmd 1 packet: a command from a device, with a device list for room and scan replies,
 * a resource id and a path (the target guid of a forwarded command).
 */
public final class CommandPacket
{
    private CmdType type;
    /**
     * parseFrom starts from these defaults, so a packet without field 2 still has a non-null
     * device.
     */
    private DeviceDescriptor device = new DeviceDescriptor();
    /**
     * Starts empty so parseFrom can append one descriptor for each field 3 it reads.
     */
    private List<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
    private int resourceId;
    private String path = "";

    public CommandPacket(CmdType type, DeviceDescriptor device, List<DeviceDescriptor> devices,
            int resourceId, String path)
    {
        this.type = type;
        this.device = device;
        // The caller's list is copied, and null gives an empty list, so toByteArray's loop always
        // has a list to walk.
        if (devices != null)
            this.devices.addAll(devices);
        this.resourceId = resourceId;
        // Null becomes "" so toByteArray always has a string to write.
        this.path = path == null ? "" : path;
    }

    private CommandPacket()
    {
    }

    /**
     * Null when the packet carries a number that no CmdType has.
     */
    public CmdType getType()
    {
        return type;
    }

    public DeviceDescriptor getDevice()
    {
        return device;
    }

    public List<DeviceDescriptor> getDevices()
    {
        // The live list is returned: changes to it show up in the next toByteArray.
        return devices;
    }

    public DeviceDescriptor getDescriptor(int index)
    {
        return devices.get(index);
    }

    public int getResourceId()
    {
        return resourceId;
    }

    public String getPath()
    {
        return path;
    }

    public byte[] toByteArray()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try
        {
            // The type must be non-null here; a packet parsed with an unknown command number has a
            // null type and throws on serialization.
            out.writeEnum(1, type.getNumber());
            // The device goes in as nested bytes, so a null device throws NullPointerException
            // here.
            out.writeByteArray(2, device.toByteArray());
            // Each device is its own field 3 entry, written in list order; parseFrom appends them
            // back in the same order.
            for (DeviceDescriptor d : devices)
                out.writeByteArray(3, d.toByteArray());
            // The id and path are written even when 0 or "", so every encoding carries all five
            // fields.
            out.writeInt32(4, resourceId);
            out.writeString(5, path);
            out.flush();
        }
        catch (IOException e)
        {
            // Writing into a ByteArrayOutputStream does not fail in practice, so the checked
            // exception is turned into an unchecked one.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static CommandPacket parseFrom(byte[] data) throws InvalidProtocolBufferException
    {
        CommandPacket cmd = new CommandPacket();
        CodedInputStream in = CodedInputStream.newInstance(data);
        try
        {
            // tag = field number << 3 | wire type (0: varint, 2: length-delimited)
            for (int tag = in.readTag(); tag != 0; tag = in.readTag())
            {
                // Worked tags: type is 1 << 3 | 0 = 8, device 2 << 3 | 2 = 18, devices 26,
                // resourceId 4 << 3 | 0 = 32, path 5 << 3 | 2 = 42.
                switch (tag)
                {
                // An unknown command number leaves the type null rather than failing the parse.
                case 8: cmd.type = CmdType.forNumber(in.readEnum()); break;
                // If field 2 appears twice, the last one wins.
                case 18: cmd.device = DeviceDescriptor.parseFrom(in.readByteArray()); break;
                case 26: cmd.devices.add(DeviceDescriptor.parseFrom(in.readByteArray())); break;
                case 32: cmd.resourceId = in.readInt32(); break;
                case 42: cmd.path = in.readString(); break;
                // Unknown tags are skipped, so a packet with extra fields still parses.
                default: in.skipField(tag);
                }
            }
        }
        catch (InvalidProtocolBufferException e)
        {
            // Caught first and rethrown as is; InvalidProtocolBufferException is an IOException,
            // so the catch below would otherwise wrap it a second time.
            throw e;
        }
        catch (IOException e)
        {
            throw new InvalidProtocolBufferException(e);
        }
        return cmd;
    }
}
