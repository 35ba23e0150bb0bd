/*
 * Decodes incoming network messages into protobuf packets and routes them to overridable
 * callbacks. onMessage sends UDP datagrams to decodeUdp, which reads a single 15-byte head and its
 * body. It sends TCP chunks to decodeTcp, which rebuilds packets that span chunks or share one,
 * using the PacketBuffer field. Complete packets go through parseHead or parseUdp: cmd 1 is parsed
 * as a CommandPacket for parseCmd, and cmd 2 (TCP only) as a ResourceInfo for parseResource.
 * parseCmd turns the sender's descriptor into a TTDevice and calls the hook for its command type.
 * setLocalhost must be called before any message is decoded, or both decoders throw.
 */
package dz.transfer.sdk.decoder;

import com.google.protobuf.InvalidProtocolBufferException;

import dz.transfer.connection.Connection;
import dz.transfer.core.message.DataBuffer;
import dz.transfer.core.message.UdpMessage;
import dz.transfer.sdk.proto.CmdType;
import dz.transfer.sdk.proto.CommandPacket;
import dz.transfer.sdk.proto.DeviceDescriptor;
import dz.transfer.sdk.proto.MessageType;
import dz.transfer.sdk.proto.PacketHead;
import dz.transfer.sdk.proto.ResourceInfo;
import dz.transfer.sdk.model.Message;
import dz.transfer.sdk.model.TTDevice;
import dz.transfer.sdk.wifi.DeviceHolder;
import dz.transfer.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reassembly state in packet is kept across decodeTcp calls and is not keyed by connection, so
 * chunks from every session fed to one instance share it.
 */
public class DefaultDecoder implements DecodeListener
{
    private static final String TAG = "TTDefaultDecoder";
    int count = 0;
    /**
     * Holds a partly received TCP packet between decodeTcp calls; parseHead resets it after each
     * complete packet.
     */
    private PacketBuffer packet = new PacketBuffer();
    //用于存放localhost(ip地址)，自己本机的地址
    private String localhost;

    /**
     * Returns the protobuf wire number of the message type.
     */
    public static int getCmd(MessageType type)
    {
        return type.getNumber();
    }

    /**
     * 执行心跳包
     */
    public void onKeepAlive(Connection session)
    {
    }
    
    /**
     * Called when a body fails protobuf parsing; it only logs.
     */
    public void onWrongBody()
    {
        Logger.error(TAG, "onWrongBody");
    }
    
    /**
     * Called when a head cannot be read or its body length is out of range; it only logs.
     */
    public void onWrongHead()
    {
        Logger.error(TAG, "onWrongHead");
    }

    @Override
    public void onMessage(Connection session, dz.transfer.core.message.Message msg)
    {
        // Messages of any other type are ignored.
        if (msg instanceof UdpMessage) {
            UdpMessage udpMsg = (UdpMessage) msg;
            decodeUdp(udpMsg);
        } else if (msg instanceof DataBuffer) {
            DataBuffer buffer = (DataBuffer)msg;
            decodeTcp(session, buffer);
        }
    }


    /**
     * udp 解码
     */
    public void decodeUdp(UdpMessage msg)
    {
        // The localhost check sits outside the try, so a missing address throws to the caller
        // instead of being reported as a wrong head.
        if (localhost == null) {
            throw new RuntimeException("localhost null");
        }
        try
        {
            // A datagram holds exactly one packet, a 15-byte head followed by the body, and bytes
            // after the body are ignored. A datagram shorter than 15 bytes makes the copy throw,
            // which the catch reports as a wrong head.
            byte[] headBuf = new byte[15];
            byte[] buf = msg.getData();
            System.arraycopy(buf, 0, headBuf, 0, headBuf.length);
            PacketHead head = PacketHead.parseFrom(headBuf);
            Logger.debug(TAG, "parse head sucess flag:" + head.getFlag() + " cmd:" + head.getCmd()
                    + " bodyLen:" + head.getBodyLength());
            int bodyLen = head.getBodyLength();
            // The body must fit in what follows the head; for example, a 100-byte datagram allows
            // a body of 0 to 85 bytes.
            if (bodyLen < 0 || bodyLen > buf.length - 15)
            {
                Logger.error(TAG, "decodeUdp body length out of range:" + bodyLen + " data len:" + buf.length);
                onWrongHead();
                return;
            }
            byte[] bodyBuf = new byte[bodyLen];
            System.arraycopy(buf, 15, bodyBuf, 0, bodyLen);
            //udp只解析一个head
            parseUdp(msg.getAddress().getHost(), msg.getAddress().getPort(), head, bodyBuf);
        }  
        catch(Exception e)
        {
            Logger.error(TAG, "decodeUdp exp:" + e.getMessage());
            onWrongHead();
        }
    }

    /**
     * 解析head
     */
    public void parseHead(Connection session, PacketHead head, byte[] body)
    {
    	// Dispatches one complete TCP packet by head cmd, using the session's remote endpoint as
    	// the sender address. Only protobuf parse failures are caught, and they are reported
    	// through onWrongBody. Other cmd values are dropped without a call.
    	Logger.info(TAG, "parseHead");
        switch (head.getCmd())
        {
        case 1:
            try{
                parseCmd(session, CommandPacket.parseFrom(body),
                        session.getEndPoint().getRemote().getHost(),
                        session.getEndPoint().getRemote().getPort());
            }catch(InvalidProtocolBufferException e){
                Logger.error(TAG, "parseCmd:" + e.getMessage());
                e.printStackTrace();
                onWrongBody();
            }
            break;
        case 2:
            try{
               ResourceInfo info = ResourceInfo.parseFrom(body);
               Logger.info(TAG, "begin parseResource");
               parseResource(session, info);
               Logger.info(TAG, "after parseResource");
            }catch(InvalidProtocolBufferException e){
               e.printStackTrace();
               Logger.error(TAG, "parseResource:" + e.getMessage());
               onWrongBody();
            }
            break;
        default  :
        	
        }
        // Reset runs for every cmd, including unknown ones and failed parses, so the next packet
        // starts with an empty body and nothing missing.
        packet.reset();
    }
    /**
     * Tcp 解码
     * @param session 对方的用户端地址
     * @param data 传送过来的数据
     */
    public void decodeTcp(Connection session, DataBuffer data)
    {
    	// Each call takes one chunk of a TCP stream, in arrival order. It first finishes the
    	// packet left incomplete by the previous chunk (the neck). It then reads head-body pairs
    	// from the rest, keeping in packet any tail too short for a head or a body, for the next
    	// call.
    	Logger.info(TAG, "---------------------------------------------");
        if (localhost == null) {
            throw new RuntimeException("localhost null");
        }
        int len = data.getLength();
        byte[] buf = data.getData();
        // The first bytes of a head that the last chunk ended with go in front of this one.
        if (packet.headPart != null)
        {
            // With, for example, 6 saved head bytes and a 100-byte chunk, the joined buffer is 106
            // bytes and starts with a whole head. remaining is 0 at this point, so no neck is
            // taken.
            byte[] joined = new byte[packet.headPart.length + len];
            System.arraycopy(packet.headPart, 0, joined, 0, packet.headPart.length);
            System.arraycopy(buf, 0, joined, packet.headPart.length, len);
            buf = joined;
            len = joined.length;
            packet.headPart = null;
        }
        int pos = 0;
         Logger.debug(TAG, "需要包体长度: " + packet.remaining + " 本次数据长度：" + len);
        // 上一个包还缺少的包体长度，新的包从该位置之后开始
        final int neckStart = packet.remaining;
        // 是否有贴合包的情况
        boolean haveNeck = neckStart > 0;
        if (haveNeck)
        {
            int neckLen = len;
            // neckLen is the smaller of what is missing and what arrived; if the chunk is shorter
            // than the missing part, all of it goes to the body and remaining stays positive.
            if (packet.remaining <= len)
            {
                // 是粘连包，并且够填充
                neckLen = packet.remaining;
            }
            // 整段拷贝
            Logger.debug(TAG, "1 append");
            packet.appendBody(buf, 0, neckLen);
            // filled > 0 separates a body that was just completed from an empty buffer.
            if (packet.remaining == 0 && packet.filled > 0)
            {
                // 表示此次粘连包刚好够填充整个body
                byte[] body = packet.takeBody();
                parseHead(session, packet.head, body);
            }
        }
        // These are the bytes after the neck. For a 40-byte chunk with 10 bytes missing, 30 bytes
        // remain for new packets; if 50 were missing this is -10, and the method returns with the
        // body still incomplete.
        int curLen = len - neckStart;
        Logger.debug(TAG, "合包之后还剩下的数据长度 :" + curLen + " 是否合包：" + haveNeck);
        //判断本次包是否已经处理完毕，如果是，则返回
        if (!(curLen > 0))
        {
            return;
        }
        // 表示包是完整且正确的，也有可能有粘包的情况
        while (pos < curLen)
        {
            // Fewer than 15 bytes left cannot form a head yet. Those bytes are kept for the next
            // chunk, which holds the rest of the head.
            if (curLen - pos < 15)
            {
                // For example, len 40, neckStart 10 and pos 20 leave 10 bytes, so buf[30..40) is
                // saved.
                packet.headPart = Arrays.copyOfRange(buf, pos + neckStart, len);
                break;
            }
            // pos counts bytes after the neck, so buffer offsets add neckStart.
            int headOffset = pos + neckStart;
            // head长度固定为15
            packet.readHead(buf, headOffset);
            pos += 15;
            // readHead has also set packet.remaining to this value, and the appendBody calls below
            // reduce it.
            int bodyLen = packet.head.getBodyLength();
            // A negative length drops the rest of this chunk, because the positions of later heads
            // cannot be found.
            if (bodyLen < 0)
            {
                // 包体长度非法，扔掉该包
                onWrongHead();
                packet.reset();
                break;
            }
            int leftLen= curLen - pos; //剩下的数据
            Logger.debug(TAG, "本次剩余数据大小 :" + leftLen + " 包体大小:" + bodyLen);
            // A body of length 0 also lands here and is dispatched as an empty array. Example:
            // curLen 30, pos 15 after the head, bodyLen 12; the body is bytes 15 to 27 past the
            // neck, and the loop continues at 27, where the last 3 bytes are saved as headPart.
            if ( leftLen >= bodyLen)
            {
                // 本次剩余的数据大小大于包体数据，这样得到了一个完整包，有可能造成粘包
                Logger.debug(TAG, "2 append");
                packet.appendBody(buf, pos + neckStart, bodyLen);
                pos += bodyLen;
                byte[] body = packet.takeBody();
                parseHead(session, packet.head, body);
            }
            else if (leftLen > 0)
            {
                //此时表示当前剩下的数据没有足够长度填满包所有body
                Logger.debug(TAG, "3 append");
                // The body continues in the next chunk. With leftLen 15 and bodyLen 20, 15 bytes
                // are stored and remaining becomes 5, which the next call takes as its neck. If
                // leftLen is 0 the head ended the chunk exactly: remaining keeps the full body
                // length and the loop ends.
                packet.appendBody(buf, pos + neckStart, leftLen);
                pos += leftLen;
            }
        }
    }
    /**
     * 解析资源包
     */
    public void parseResource(Connection session, ResourceInfo resource)
    {
    	// Converts the resource and its direct children, none needing an ack; the children's own
    	// children are not converted. Exceptions thrown by the onNewChatResource hook are logged
    	// and not passed on.
    	Logger.debug(TAG, "parseResource");
        Message msg = toResource(resource, false);
        List<ResourceInfo> braRes = resource.getChildren();
        if (braRes != null && braRes.size() > 0)
        {
            List<Message> childrens = new ArrayList<Message>(braRes.size());
            for (ResourceInfo bra : braRes)
            {
                Message chres = toResource(bra, false);
                childrens.add(chres);
            }
            msg.setChildren(childrens);
        }
        try
        {
            onNewChatResource(session, msg);
        }
        catch(Exception e)
        {
            Logger.error(TAG, "call onNewChatResource exp:" + e.getMessage());
        }
    }
    /**
     * 解析命令包
     */
    public void parseCmd(Connection session, CommandPacket cmd, String host, int port)
    {
    	// host is the sender's transport address: the TCP remote endpoint from parseHead, or the
    	// datagram source from parseUdp, which passes a null session. Packets with no host, or
    	// sent by this device itself (host equals localhost), are dropped before any hook runs.
    	Logger.info(TAG, "parseCmd");
        CmdType formatType = cmd.getType();
        if (host == null)
        {
            Logger.debug(TAG, "收到包，但是host为null");
            return ;
        }
        else if (host != null && host.equals(localhost))
        {
            //收到自己发出的包，直接丢弃
           return ;
        }
        // The packet carries no host; the sender's transport address gives it.
        TTDevice device = toDevice(cmd.getDevice());
        device.setHost(host);
        // Command types that match no branch are ignored.
        if (formatType == CmdType.SCAN_REPLY)
        {
            Logger.debug(TAG, "收到查找设备回应");
             onScanReply(device, toDevices(cmd.getDevices()));
        }
        else if (formatType == CmdType.SCAN_LAN)
        {
            Logger.debug(TAG, "收到请求查找设备");
            onScanRequest(device);
        }
        else if (formatType == CmdType.TCP_SERVER_CLOSED)
        {
            Logger.debug(TAG, "收到TCP服务关闭");
            onServerClosed(device);
        }
        else  if (formatType == CmdType.ROOM_INFO_REPLY)
        {
            List<TTDevice> list = DefaultDecoder.toDevices(cmd.getDevices());
            Logger.debug(TAG, "收到房间信息响应，成员数:" + (list == null ? -1 : list.size()));
            onRoomInfo(session, device, list);
        }
        else if(formatType == CmdType.REQUEST_CONNECT)
        {
            Logger.debug(TAG, "收到客户端请求连接请求， 客户端：" + device);
            // For REQUEST_CONNECT, AGREE_CONNECT and CAT_STATUS_CHANGED, the session attachment
            // records the peer device before the hook runs, so the hook can read it.
            session.setAttachment(new DeviceHolder(device));
            onConnectRequest(session, device);
        }
        else if(formatType == CmdType.AGREE_CONNECT)
        {
            DeviceHolder holder = new DeviceHolder(device);
            session.setAttachment(holder);
            Logger.debug(TAG, "收到服务器同意连接响应");
            onAgreeConnect(session, device, DefaultDecoder.toDevices(cmd.getDevices()));
        }
        else if(formatType == CmdType.REFUSE_CONNECT)
        {
            Logger.debug(TAG, "收到服务器拒绝连接响应");
            onRefuseConnect(session, device);
        }
        else if (formatType == CmdType.CAT_STATUS_CHANGED)
        {
            Logger.debug(TAG, "猫眼状态改变， 状态:" + device.getCatStatus());
            DeviceHolder holder = new DeviceHolder(device);
            session.setAttachment(holder);
            onCatStatusChanged(session, device);
        }
        else if (formatType == CmdType.TASK_AVAILABLE)
        {
            // The three TASK_* types are only logged; no hook is called.
            Logger.debug(TAG, "任务可以下载, conn:" + session + " resource id:" + cmd.getResourceId());
        }
        else if (formatType == CmdType.TASK_DELETE_BY_CLIENT)
        {
            Logger.debug(TAG, "客户端删除了任务, conn:" + session + " resource id:" + cmd.getResourceId());
        }
        else if (formatType == CmdType.TASK_DELETE_BY_SERVER)
        {
            Logger.debug(TAG, "服务器删除了任务, conn:" + session + " resource id:" + cmd.getResourceId());
        }
        else if(formatType == CmdType.SCAN_AP_CREATOR_REPLY)
        {
            Logger.debug(TAG, "收到热点创建者响应 " + device);
            onCreatorScanReply(device);
        }
        else if(formatType == CmdType.SCAN_AP_CREATOR)
        {
            Logger.debug(TAG, "收到查找热点创建者请求 " + device);
            onCreatorScanRequest(device);
        }
        else if (formatType == CmdType.KEEP_ALIVE)
        {
            Logger.debug(TAG, "收到心跳包"+device);
            onKeepAlive(session);
        }
        else if (formatType == CmdType.CAT_TAKE_PIC)
        {
            Logger.debug(TAG,"收到请求猫拍照:"+device);
            onCatTakePic(session, device, cmd.getPath());
        }
        else if (formatType == CmdType.DEVICE_INTO_ROOM)
        {
            try
            {
                Logger.debug(TAG,"收到设备进入房间");
                // The entering device comes from the first descriptor in the list, not from the
                // device field. An empty list throws, the catch below logs it, and
                // onDeviceEnterRoom is not called.
                DeviceDescriptor des = cmd.getDescriptor(0);
                TTDevice ttd = toDevice(des);
                Logger.debug(TAG,"收到设备进入房间, 他是:" + ttd);
                onDeviceEnterRoom(ttd);
            }catch(Exception e)
            {
                e.printStackTrace();
                Logger.error(TAG,"收到设备进入房间， 无法解析设备:" + e.getMessage());
            }
        }
        else if (formatType == CmdType.DEVICE_LEAVE_ROOM)
        {
            try
            {
                Logger.debug(TAG,"收到设备离开房间");
                // Works as for entering: the first descriptor is used, and failures are only
                // logged.
                DeviceDescriptor des = cmd.getDescriptor(0);
                TTDevice ttd = toDevice(des);
                Logger.debug(TAG,"收到设备离开房间, 他是:" + ttd);
                onDeviceLeaveRoom(ttd);
            }catch(Exception e)
            {
                e.printStackTrace();
                Logger.error(TAG,"收到设备离开房间， 无法解析设备:" + e.getMessage());
            }
        }
        else if (formatType == CmdType.ROOM_FULL)
        {
        	Logger.debug(TAG,"收到房间满了");
        	onRoomFull(device);
        }
        else if (formatType == CmdType.CLOSE_ROOM)
        {
        	Logger.debug(TAG,"收到房间解散");
        	onCloseRoom(device);
        }
    }

    /**
     * 解析房间请求回应
     */
    public void onRoomInfo(Connection session, TTDevice owner, final List< TTDevice> clients)
    {

    }

    /**
     * 当收到查找设备响应包
     */
    public void onScanReply(TTDevice self, final List<TTDevice> devices)
    {

    }
    /**
     * 收到服务器关闭包
     */
    public void onServerClosed(TTDevice device)
    {

    }
    /**
     * 收到查找设备包
     */
    public void onScanRequest(TTDevice device)
    {

    }
    /**
     * 当收到客户端请求连接
     */
    public void onConnectRequest(Connection conn, TTDevice dev)
    {

    }
    /**
     * 当收到服务器同意连接
     */
    public void onAgreeConnect(Connection conn, TTDevice dev, final List< TTDevice> peers)
    {

    }
    /**
     * 当收到服务器拒绝连接
     */
    public void onRefuseConnect(Connection conn, TTDevice dev)
    {

    }
    /**
     * 当收到热点创建者查找请求
     */
    public void onCreatorScanRequest(TTDevice ttd)
    {

    }
    /**
     * 收到热点设备创建者 回应查找包
     */
    public void onCreatorScanReply(TTDevice ttd)
    {

    }
    /**
     * 收到新的资源包
     */
    public  void onNewChatResource(Connection session, Message resource)
    {

    }

    /**
     * 当猫改变了自己状态
     */
    public void onCatStatusChanged(Connection session, TTDevice ttd)
    {

    }
    /**
     * 当收到猫拍拍照
     */
    public void onCatTakePic(Connection session, TTDevice ttd, String reason)
    {

    }

    /**
     * 当设别进入了room事件
     */
    public void onDeviceEnterRoom(TTDevice ttd)
    {

    }
    /**
     * 当设别离开了room事件
     */
    public void onDeviceLeaveRoom(TTDevice ttd)
    {

    }
    
    /**
     * 当房间满了
     */
    public void onRoomFull(TTDevice ttd)
    {

    }
    
    
    /**
     * 当房间解散
     */
    public void onCloseRoom(TTDevice ttd)
    {

    }
    /**
     * udp方式解析
     */
    public void parseUdp(String host, int port, PacketHead head, byte[] body)
    {
        // Over UDP only cmd 1 (commands) is handled; resource packets and other cmds are dropped,
        // and session is passed as null.
        switch (head.getCmd())
        {
        case 1:
            try{
                parseCmd(null, CommandPacket.parseFrom(body), host, port);
            }catch(InvalidProtocolBufferException e){
               e.printStackTrace();
               onWrongBody();
            }
            break;
        default  :
            break;
        }
    }

    /**
     * Copies every DeviceDescriptor field into a new TTDevice. Callers may then set the host.
     */
    public static TTDevice toDevice(DeviceDescriptor dd)
    {
        TTDevice d = new TTDevice();
        d.setDeviceId(dd.getDeviceId());
        d.setCatStatus(dd.getCatStatus());
        d.setUserName(dd.getUserName());
        d.setDeviceModel(dd.getDeviceModel());
        d.setGuid(dd.getGuid());
        d.setDeviceManufacturer(dd.getDeviceManufacturer());
        d.setUdpPort(dd.getUdpPort());
        d.setTcpPort(dd.getTcpPort());
        d.setLanPort(dd.getLanPort());
        d.setAvatarUrl(dd.getAvatarUrl());
        
        return d;
    }

    /**
     * The sender's id becomes the remote id; the local id is given by the receiver.
     */
    public static Message toResource(ResourceInfo resource, boolean needsAck)
    {
        // The resource version is stored as the message type, and children are not copied here;
        // parseResource adds them.
        Message msg = new Message(needsAck);
        msg.setRemoteId(resource.getId());
        msg.setType(resource.getVersion());
        msg.setTitle(resource.getTitle());
        msg.setContent(resource.getContent());
        msg.setSubject(resource.getSubject());
        msg.setBaseUrl(resource.getBaseUrl());
        msg.setFileSize(resource.getFileSize());
        msg.setSaveDir(resource.getSaveDir());
        msg.setTempPath(resource.getTempPath());
        msg.setOwnerName(resource.getOwnerName());
        msg.setDevice(toDevice(resource.getSender()));
        return msg;
    }
    /**
     * Always returns a new list, in descriptor order.
     */
    public static List< TTDevice> toDevices(List<DeviceDescriptor> dds)
    {
        // Returns an empty list for null or empty input.
        List< TTDevice> devices = new ArrayList< TTDevice>();
        if (dds != null)
        {
            for (DeviceDescriptor d : dds)
            {
                TTDevice tmp = toDevice(d);
                devices.add(tmp);
            }
        }
        return devices;
    }
    @Override
    public void setLocalhost(String host)
    {
        Logger.debug(TAG, "setLocalhost:" + host);
        // decodeUdp, decodeTcp and parseCmd read this value; until it is set, both decoders throw.
        this.localhost = host;
    }

}
