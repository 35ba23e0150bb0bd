package dz.transfer.sdk.decoder;

import dz.transfer.core.message.DataBuffer;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.proto.CmdType;
import dz.transfer.sdk.proto.DeviceDescriptor;

import java.util.List;

/**
 * Packet 生成器
 * 包括 Tcp 和 Udp 的内容
 *
 */
public interface PacketFactory {


	/**
	 * 获取根据command 生成包
	 */
	public DataBuffer createFromCommand(CmdType type, int resourceId, String path, DeviceDescriptor device);

	/**
	 * 房间消息
	 */
	public DataBuffer createRoomMessage(CmdType type, boolean isUdp, List<DeviceDescriptor> clients, DeviceDescriptor self, String path);

	/**
	 * 获取根据resource 生成包
	 */
	public DataBuffer createFromResource(Message m, DeviceDescriptor self);

	/**
	 * 执行设备事件逻辑
	 */
	void notifyDevice(TTDevice device);

}
