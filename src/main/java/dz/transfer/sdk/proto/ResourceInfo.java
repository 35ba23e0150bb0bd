/*
 * Writes and reads one resource record as a protobuf message, field by field with coded streams:
 * ten scalar and string fields, a nested sender message and a repeated list of child records of
 * the same type. toByteArray writes every field, empty strings and zeros included, and encodes
 * each child recursively. parseFrom reverses this, decoding the sender through
 * DeviceDescriptor.parseFrom and each child through its own recursive call. A record built by
 * parseFrom starts from the private constructor's defaults, so a field absent from the data stays
 * empty, zero or a fresh descriptor.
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
 * Body of a cmd 2 packet: one resource (a Message), its sender and its children.
 */
public final class ResourceInfo
{
    private int id;
    private int version;
    private String title = "";
    private String content = "";
    private String subject = "";
    private String baseUrl = "";
    private long fileSize;
    private String saveDir = "";
    private String tempPath = "";
    private String ownerName = "";
    private DeviceDescriptor sender = new DeviceDescriptor();
    /**
     * getChildren returns this list as is, so children added to it are written by toByteArray as
     * repeated field 12.
     */
    private List<ResourceInfo> children = new ArrayList<ResourceInfo>();

    public ResourceInfo(int id, int version, String title, String content, String subject,
            String baseUrl, long fileSize, String saveDir, String tempPath, String ownerName,
            DeviceDescriptor sender)
    {
        // null is kept as "", as a protobuf string field reads when unset
        this.id = id;
        this.version = version;
        this.title = title == null ? "" : title;
        this.content = content == null ? "" : content;
        this.subject = subject == null ? "" : subject;
        this.baseUrl = baseUrl == null ? "" : baseUrl;
        this.fileSize = fileSize;
        this.saveDir = saveDir == null ? "" : saveDir;
        this.tempPath = tempPath == null ? "" : tempPath;
        this.ownerName = ownerName == null ? "" : ownerName;
        this.sender = sender;
    }

    /**
     * Only parseFrom calls this; it leaves the field initializers' defaults for anything the data
     * lacks.
     */
    private ResourceInfo()
    {
    }

    public int getId() { return id; }
    public int getVersion() { return version; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getSubject() { return subject; }
    public String getBaseUrl() { return baseUrl; }
    public long getFileSize() { return fileSize; }
    public String getSaveDir() { return saveDir; }
    public String getTempPath() { return tempPath; }
    public String getOwnerName() { return ownerName; }
    public DeviceDescriptor getSender() { return sender; }
    public List<ResourceInfo> getChildren() { return children; }

    public byte[] toByteArray()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        try
        {
            out.writeInt32(1, id);
            out.writeInt32(2, version);
            out.writeString(3, title);
            out.writeString(4, content);
            out.writeString(5, subject);
            out.writeString(6, baseUrl);
            out.writeInt64(7, fileSize);
            out.writeString(8, saveDir);
            out.writeString(9, tempPath);
            out.writeString(10, ownerName);
            // The sender is nested as a length-delimited byte string holding its own encoding.
            out.writeByteArray(11, sender.toByteArray());
            // Each child becomes one field-12 entry, encoded by a recursive call, so a tree of any
            // depth is written in list order.
            for (ResourceInfo child : children)
                out.writeByteArray(12, child.toByteArray());
            out.flush();
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static ResourceInfo parseFrom(byte[] data) throws InvalidProtocolBufferException
    {
        ResourceInfo res = new ResourceInfo();
        CodedInputStream in = CodedInputStream.newInstance(data);
        try
        {
            // tag = field number << 3 | wire type (0: varint, 2: length-delimited)
            for (int tag = in.readTag(); tag != 0; tag = in.readTag())
            {
                // Worked tags: 8 = 1 << 3 | 0 (varint id), 26 = 3 << 3 | 2 (title string), 56 = 7
                // << 3 | 0 (varint file size), 98 = 12 << 3 | 2 (child bytes).
                switch (tag)
                {
                case 8: res.id = in.readInt32(); break;
                case 16: res.version = in.readInt32(); break;
                case 26: res.title = in.readString(); break;
                case 34: res.content = in.readString(); break;
                case 42: res.subject = in.readString(); break;
                case 50: res.baseUrl = in.readString(); break;
                case 56: res.fileSize = in.readInt64(); break;
                case 66: res.saveDir = in.readString(); break;
                case 74: res.tempPath = in.readString(); break;
                case 82: res.ownerName = in.readString(); break;
                // A repeated sender field replaces the earlier one, while repeated children are
                // appended in the order they arrive.
                case 90: res.sender = DeviceDescriptor.parseFrom(in.readByteArray()); break;
                // The child's bytes are parsed by a fresh recursive call, so a malformed child
                // throws InvalidProtocolBufferException out of the whole parse.
                case 98: res.children.add(ResourceInfo.parseFrom(in.readByteArray())); break;
                default: in.skipField(tag);
                }
            }
        }
        catch (InvalidProtocolBufferException e)
        {
            // Rethrown unchanged because it is a subclass of IOException and would otherwise be
            // wrapped a second time below.
            throw e;
        }
        catch (IOException e)
        {
            throw new InvalidProtocolBufferException(e);
        }
        return res;
    }
}
