/*
 * Turns commands, room messages and resources into framed byte packets: each body is serialized
 * (CommandPacket for cmd 1, ResourceInfo for cmd 2), then frame puts a PacketHead in front and
 * stores the bytes in the given container. The sender falls back to self, so when a command is
 * built with no device, notifyDevice must have run first, since CommandPacket.toByteArray cannot
 * serialize a null device.
 */
package dz.transfer.sdk.decoder;

import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.proto.CmdType;
import dz.transfer.sdk.proto.CommandPacket;
import dz.transfer.sdk.proto.DeviceDescriptor;
import dz.transfer.sdk.proto.PacketHead;
import dz.transfer.sdk.proto.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the packets DefaultDecoder reads: a 15-byte PacketHead, then a CommandPacket (cmd 1) or
 * a ResourceInfo (cmd 2). Where no device is given, the sender is the local device that
 * notifyDevice last set.
 */
public class DefaultEncoder implements PacketFactory {

	/**
	 * Null until notifyDevice; notifyDevice(null) sets it back to null, as toProtoDevice returns
	 * null for null.
	 */
	private DeviceDescriptor self;

	/**
	 * path is the target guid of a forwarded command.
	 */
	@Override
	public DataBuffer createFromCommand(CmdType type, int resourceId, String path, DeviceDescriptor device) {
		// No device list is passed, so the packet carries an empty one.
		CommandPacket cmd = new CommandPacket(type, device == null ? self : device, null, resourceId, path);
		return frame(new DataBuffer(), 1, cmd.toByteArray());
	}

	@Override
	public DataBuffer createRoomMessage(CmdType type, boolean isUdp, List<DeviceDescriptor> clients, DeviceDescriptor device, String path) {
		// Room messages carry no resource id (0); isUdp only picks the container type, and the
		// bytes are the same either way.
		CommandPacket cmd = new CommandPacket(type, device == null ? self : device, clients, 0, path);
		return frame(isUdp ? new UdpMessage() : new DataBuffer(), 1, cmd.toByteArray());
	}

	@Override
	public DataBuffer createFromResource(Message m, DeviceDescriptor sender) {
		// Cmd 2 marks a resource body, so the receiver reads a ResourceInfo rather than a
		// CommandPacket.
		return frame(new DataBuffer(), 2, toProtoResource(m, sender == null ? self : sender).toByteArray());
	}

	@Override
	public void notifyDevice(TTDevice device) {
		self = toProtoDevice(device);
	}

	/**
	 * Each child carries the sender too, so a child handed on alone still names it.
	 */
	static ResourceInfo toProtoResource(Message m, DeviceDescriptor sender) {
		// Children are converted depth-first by recursion, each cast to Message and kept in the
		// original order.
		ResourceInfo res = new ResourceInfo(m.getId(), m.getType(), m.getTitle(), m.getContent(),
				m.getSubject(), m.getBaseUrl(), m.getFileSize(), m.getSaveDir(), m.getTempPath(),
				m.getOwnerName(), sender);
		if (m.getChildren() != null) {
			for (Object child : m.getChildren())
				res.getChildren().add(toProtoResource((Message) child, sender));
		}
		return res;
	}

	public static DeviceDescriptor toProtoDevice(TTDevice d) {
		if (d == null)
			return null;
		return new DeviceDescriptor(d.getGuid(), d.getDeviceModel(), d.getDeviceManufacturer(),
				d.getUserName(), d.getAvatarUrl(), d.getUdpPort(), d.getTcpPort(), d.getLanPort(),
				d.getDeviceId(), d.getCatStatus());
	}

	public static List<DeviceDescriptor> convertDevices(List<TTDevice> devices) {
		// Each null entry becomes a null descriptor at the same index; a null list throws
		// NullPointerException at size().
		List<DeviceDescriptor> list = new ArrayList<DeviceDescriptor>(devices.size());
		for (TTDevice d : devices)
			list.add(toProtoDevice(d));
		return list;
	}

	private static DataBuffer frame(DataBuffer msg, int cmd, byte[] body) {
		// A 40-byte body gives a 55-byte array: head in bytes 0 to 14, body in bytes 15 to 54.
		byte[] data = new byte[15 + body.length];
		// Exactly 15 head bytes are copied, so a PacketHead that serializes shorter than 15 bytes
		// makes arraycopy throw.
		System.arraycopy(new PacketHead(1, cmd, body.length).toByteArray(), 0, data, 0, 15);
		System.arraycopy(body, 0, data, 15, body.length);
		// The caller's container is filled and returned, so a UdpMessage passed in stays a
		// UdpMessage.
		msg.setData(data);
		return msg;
	}
}
