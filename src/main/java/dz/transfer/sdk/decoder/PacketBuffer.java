/*
 * Keeps the state of one partly received TCP packet across chunks: its parsed 15-byte head, a
 * growable body buffer with its filled count, the count still missing, and any split head bytes.
 * readHead starts a packet, appendBody adds bytes, and takeBody copies out the body once it is
 * complete. reset must run before the next packet.
 */
package dz.transfer.sdk.decoder;

import com.google.protobuf.InvalidProtocolBufferException;

import dz.transfer.sdk.proto.PacketHead;
import dz.transfer.util.Logger;

/**
 * packet解析缓存
 *
 *
 */
class PacketBuffer
{
    private static final String TAG = "TTDefaultDecoder";
    
    /**
     * 数据缓存
     */
    public byte[] body = new byte[50 * 1024]; //50k起始大小
    /**
     * 已经拥有的数据长度
     */
    public int filled = 0;
    /**
     * 空间不够的情况，所增加的空间大小
     */
    public int growStep = 10 * 1024; 
    /**
     * 头部
     */
    public PacketHead head;
    /**
     * Scratch copy of the fixed 15-byte head, reused for each packet.
     */
    public byte[] headBytes = new byte[15];
    /**
     * 表示当前还缺少的数据长度。<br>
     * 该变量当新的packet开始，而不是进行粘连数据时，则需要清零<br>
     */
    public int remaining = 0;
    /**
     * The first bytes of a head that a chunk ended with, until the next chunk completes it.
     */
    public byte[] headPart;
    /**
     * Sets remaining to the new head's body length. A parse failure is only logged, and head and
     * remaining keep their earlier values.
     */
    public void readHead(byte[] buf, int offset)
    {
    	Logger.debug(TAG, "setHead, offset:" + offset);
        System.arraycopy(buf, offset, headBytes, 0, headBytes.length);
        try {
            head = PacketHead.parseFrom(headBytes);
            remaining = head.getBodyLength();
            Logger.debug(TAG, "包体大小:" + remaining);
        } catch (InvalidProtocolBufferException e) {
            Logger.error(TAG, "parse head protoc err:" + e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 追加body数据，该方法主要用于粘包
     * @param buf
     * @param offset body数据的有效起始位置
     * @param length 要追加的body数据的有效长度
     */
    public void appendBody(byte[] buf, int offset, int length)
    {
    	Logger.debug(TAG, "append offset:" + offset + " curBodyLen:" + filled +
                " len:" + length);
    	int holeSize = body.length - filled;
    	if (holeSize < length)
    	{
            // The new size is filled + length + growStep. With a 51200-byte buffer, 50000 bytes
            // filled and 5000 to add, it grows to 65240, leaving 10240 bytes spare.
            int newSize = length - holeSize + body.length + growStep;
    		Logger.debug(TAG, "Packet body 缓存 空间不足 由:" + body.length + " 增加到:"
                    + newSize);
    		//空间不够，则需要增加空间
            byte[] nbody = new byte[newSize];
            //复制之前的数据
            System.arraycopy(body, 0, nbody, 0, filled);
            //复制当前的数据Body
            System.arraycopy(buf, offset, nbody, filled, length);
            body = nbody;
    	}
    	else
    	{
            //复制当前的数据Body
            System.arraycopy(buf, offset, body, filled, length);
    	}
    	filled += length;
    	// decodeTcp never appends more than is missing, so remaining reaches 0 exactly when the
    	// body is complete.
    	remaining -= length;
    	Logger.debug(TAG, "appendBody curBodyLen:" + filled + " needBodyLen:" + remaining);
    }
    /**
     * 取出body数据
     * @return 返回body数据，因为缓存大小可能大于数据实际大小
     * 所以返回的数据是只拷贝缓存中有效数据长度的Body
     */
    public byte[] takeBody()
    {
        // Copies exactly the head's body length from the start of the buffer, so that many bytes
        // must have been appended since the last reset.
        int size = head.getBodyLength();
        byte[] bs = new byte[head.getBodyLength()];
        System.arraycopy(body, 0, bs, 0, size);
        return bs;
    }
    /**
     * 重置Packet缓存，如果一个packet的数据处理完毕，
     *  则需要在新一个packet数据到来之前调用
     */
    public void reset()
    {
    	// Neither the buffer capacity nor head or headPart is cleared, so the buffer keeps its
    	// largest size.
    	Logger.debug(TAG, "Packet reset");
    	remaining = 0;
    	filled = 0;
    }
}
