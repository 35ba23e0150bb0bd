/*
 * Builds and reads the fixed-size head that comes before a packet body, using protobuf's coded
 * streams directly. toByteArray writes the three fields in field-number order. parseFrom starts
 * from a head of zeros and fills in each field it finds, so a missing field reads as 0.
 */
package dz.transfer.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The head before every packet body: flag, cmd (1 CommandPacket, 2 ResourceInfo) and the body
 * length. Each is a fixed32 field that is always written, so a head is always 15 bytes.
 */
public final class PacketHead
{
    private int flag;
    private int cmd;
    private int bodyLength;

    public PacketHead(int flag, int cmd, int bodyLength)
    {
        this.flag = flag;
        this.cmd = cmd;
        this.bodyLength = bodyLength;
    }

    public int getFlag()
    {
        return flag;
    }

    public int getCmd()
    {
        return cmd;
    }

    public int getBodyLength()
    {
        return bodyLength;
    }

    public byte[] toByteArray()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(15);
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try
        {
            out.writeFixed32(1, flag);
            out.writeFixed32(2, cmd);
            out.writeFixed32(3, bodyLength);
            // CodedOutputStream buffers internally; without this flush the byte stream could still
            // be empty when its bytes are copied out.
            out.flush();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static PacketHead parseFrom(byte[] data) throws InvalidProtocolBufferException
    {
        PacketHead head = new PacketHead(0, 0, 0);
        CodedInputStream in = CodedInputStream.newInstance(data);
        try
        {
            // readTag returns 0 at the end of the data, which ends the loop; a field seen twice
            // keeps its last value.
            for (int tag = in.readTag(); tag != 0; tag = in.readTag())
            {
                // tag = field number << 3 | wire type (5: fixed32)
                switch (tag)
                {
                // Worked tags: 13 = 1 << 3 | 5, 21 = 2 << 3 | 5 and 29 = 3 << 3 | 5; any other tag
                // is skipped according to its own wire type.
                case 13: head.flag = in.readFixed32(); break;
                case 21: head.cmd = in.readFixed32(); break;
                case 29: head.bodyLength = in.readFixed32(); break;
                default: in.skipField(tag);
                }
            }
        }
        catch (InvalidProtocolBufferException e)
        {
            // InvalidProtocolBufferException is itself an IOException, so it is caught first and
            // rethrown as is; only other IOExceptions are wrapped below.
            throw e;
        }
        catch (IOException e)
        {
            throw new InvalidProtocolBufferException(e);
        }
        return head;
    }
}
