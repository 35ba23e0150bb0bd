package dz.transfer.sdk.proto;

import com.google.protobuf.Internal;

/**
 * The Enum MessageType.
 */
public enum MessageType implements Internal.EnumLite
{

    /** The text chat. */
    TEXT_CHAT(0, 1),
    
    /** The text website. */
    TEXT_WEBSITE(1, 2),
    
    /** The text radar pc. 雷达 */
    TEXT_RADAR_PC(2, 3),
    
    /** The text radar footprint. 足迹 */
    TEXT_RADAR_FOOTPRINT(3, 4),
    
    /** The text hash. */
    TEXT_HASH(4, 5),
    /** The text plugin msg. */
    TEXT_PLUGIN_MESSAGE(5, 6),
    
    /** The file video with hash. */
    FILE_VIDEO_WITH_HASH(6, 20),
    
    /** The file video. */
    FILE_VIDEO(7, 21),
    
    /** The file video from album. */
    FILE_VIDEO_FROM_ALBUM(8, 22),
    /** 视频留言 **/
    FILE_VIDEO_LEAVE_MESSAGE(9,23),
    /** The file pic album. */
    FILE_PIC_ALBUM(10, 24),
    
    /** The file pic other. */
    FILE_PIC_OTHER(11, 25),
    
    /** The file app. */
    FILE_APP(12, 26),
    
    /** The file music. */
    FILE_MUSIC(13, 27),
    
    /** The file voice. */
    FILE_VOICE(14, 28),
    
    /** The file bundle. */
    FILE_BUNDLE(15, 29);
    
    /** The converter. */
    private static Internal.EnumLiteMap<MessageType> CONVERTER = new MessageTypeConverter();
    
    /** The Constant ALL_VALUES. */
    private static final MessageType[] ALL_VALUES = values();
    
    /** The index. */
    private final int index;
    
    /** The code. */
    private final int code;

    /**
     * Instantiates a new message type.
     *
     * @param param the param
     * @param pCode the code
     */
    private MessageType(int param, int pCode)
    {
        // Index is the declaration position, 0 to 15, matching ordinal(); code is the wire value,
        // 1 to 6 for text kinds and 20 to 29 for file kinds.
        this.index = param;
        this.code = pCode;
    }

    /**
     * From code.
     *
     * @param code the code
     * @return the message type
     */
    public static MessageType fromCode(int code)
    {
        MessageType type;
        // Maps a wire code back to its constant; codes 7 to 19, values above 29 and anything else
        // return null, so callers must handle null.
        switch(code) {
        case 1:
            type = TEXT_CHAT;
            break;
            
        case 2:
            type = TEXT_WEBSITE;
            break;
            
        case 3:
            type = TEXT_RADAR_PC;
            break;
            
        case 4:
            type = TEXT_RADAR_FOOTPRINT;
            break;
            
        case 5:
            type = TEXT_HASH;
            break;
            
        case 6:
			type = TEXT_PLUGIN_MESSAGE;
			break;
			
        case 20:
            type = FILE_VIDEO_WITH_HASH;
            break;
            
        case 21:
            type = FILE_VIDEO;
            break;
            
        case 22:
            type = FILE_VIDEO_FROM_ALBUM;
            break;
       
        case 23:
            type = FILE_VIDEO_LEAVE_MESSAGE;
            break;
            
        case 24:
            type = FILE_PIC_ALBUM;
            break;
            
        case 25:
            type = FILE_PIC_OTHER;
            break;
            
        case 26:
            type = FILE_APP;
            break;
            
        case 27:
            type = FILE_MUSIC;
            break;
            
        case 28:
            type = FILE_VOICE;
            break;
            
        case 29:
            type = FILE_BUNDLE;
            break;
            
        default:
            type = null;
        }

        return type;
    }

    /* (non-Javadoc)
     * @see com.google.protobuf.Internal.EnumLite#getNumber()
     */
    @Override
    public final int getNumber()
    {
        // Returns the wire code, not the index, so FILE_VIDEO gives 21 rather than 7.
        return this.code;
    }
}
