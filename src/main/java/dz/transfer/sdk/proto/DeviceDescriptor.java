/*
 * Encodes a device by hand as a protobuf message: fields 1 to 5 are strings (guid, model,
 * manufacturer, user name, avatar URL) and 6 to 10 are int32 values (the three ports, device id
 * and cat status). CommandPacket nests these bytes in its fields 2 and 3 and calls parseFrom to
 * read them back, which is why both methods are package-private. Strings are never null, whether a
 * descriptor comes from the constructor or from parseFrom, and numbers default to 0.
 */
package dz.transfer.sdk.proto;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A TTDevice as it travels in a packet: the fields the receiver reads. The sender's host is not
 * carried; the receiver takes it from the transport.
 */
public final class DeviceDescriptor
{
    /**
     * These defaults are what parseFrom leaves for any field the bytes lack, matching what the
     * constructor stores for null.
     */
    private String guid = "";
    private String deviceModel = "";
    private String deviceManufacturer = "";
    private String userName = "";
    private String avatarUrl = "";
    private int udpPort;
    private int tcpPort;
    private int lanPort;
    private int deviceId;
    private int catStatus;

    public String getGuid() { return guid; }
    public String getDeviceModel() { return deviceModel; }
    public String getDeviceManufacturer() { return deviceManufacturer; }
    public String getUserName() { return userName; }
    public String getAvatarUrl() { return avatarUrl; }
    public int getUdpPort() { return udpPort; }
    public int getTcpPort() { return tcpPort; }
    public int getLanPort() { return lanPort; }
    public int getDeviceId() { return deviceId; }
    public int getCatStatus() { return catStatus; }

    public DeviceDescriptor(String guid, String deviceModel, String deviceManufacturer,
            String userName, String avatarUrl, int udpPort, int tcpPort, int lanPort,
            int deviceId, int catStatus)
    {
        // null is kept as "", as a protobuf string field reads when unset
        this.guid = guid == null ? "" : guid;
        this.deviceModel = deviceModel == null ? "" : deviceModel;
        this.deviceManufacturer = deviceManufacturer == null ? "" : deviceManufacturer;
        this.userName = userName == null ? "" : userName;
        this.avatarUrl = avatarUrl == null ? "" : avatarUrl;
        this.udpPort = udpPort;
        this.tcpPort = tcpPort;
        this.lanPort = lanPort;
        this.deviceId = deviceId;
        this.catStatus = catStatus;
    }

    /**
     * Used by parseFrom to start from the defaults above and fill in only the fields it reads.
     */
    DeviceDescriptor()
    {
    }

    /**
     * Package-private; the result is written inside a CommandPacket as one length-delimited field.
     */
    byte[] toByteArray()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try
        {
            // All ten fields are written even when empty or zero, so each encoding has every
            // field.
            out.writeString(1, guid);
            out.writeString(2, deviceModel);
            out.writeString(3, deviceManufacturer);
            out.writeString(4, userName);
            out.writeString(5, avatarUrl);
            // A negative int32 is written as a 10-byte varint, so negative ports or ids make the
            // encoding larger.
            out.writeInt32(6, udpPort);
            out.writeInt32(7, tcpPort);
            out.writeInt32(8, lanPort);
            out.writeInt32(9, deviceId);
            out.writeInt32(10, catStatus);
            out.flush();
        }
        catch (IOException e)
        {
            // ByteArrayOutputStream writes do not fail in practice, so the checked exception
            // becomes an unchecked one.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    static DeviceDescriptor parseFrom(byte[] data) throws InvalidProtocolBufferException
    {
        DeviceDescriptor d = new DeviceDescriptor();
        CodedInputStream in = CodedInputStream.newInstance(data);
        try
        {
            // tag = field number << 3 | wire type (0: varint, 2: length-delimited)
            for (int tag = in.readTag(); tag != 0; tag = in.readTag())
            {
                // Worked tags: guid is 1 << 3 | 2 = 10, udpPort 6 << 3 | 0 = 48, catStatus 10 << 3
                // | 0 = 80.
                switch (tag)
                {
                // readString decodes the field as UTF-8.
                case 10: d.guid = in.readString(); break;
                case 18: d.deviceModel = in.readString(); break;
                case 26: d.deviceManufacturer = in.readString(); break;
                case 34: d.userName = in.readString(); break;
                case 42: d.avatarUrl = in.readString(); break;
                case 48: d.udpPort = in.readInt32(); break;
                case 56: d.tcpPort = in.readInt32(); break;
                case 64: d.lanPort = in.readInt32(); break;
                case 72: d.deviceId = in.readInt32(); break;
                case 80: d.catStatus = in.readInt32(); break;
                // A known field sent with a different wire type also lands here: field 6 as
                // length-delimited gives tag 50, which is skipped, so udpPort stays 0.
                default: in.skipField(tag);
                }
            }
        }
        catch (InvalidProtocolBufferException e)
        {
            // Rethrown as is, so the IOException catch below does not wrap it again.
            throw e;
        }
        catch (IOException e)
        {
            // Any other read failure is reported as a bad message, so callers handle only
            // InvalidProtocolBufferException.
            throw new InvalidProtocolBufferException(e);
        }
        return d;
    }
}
