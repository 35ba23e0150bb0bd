package dz.transfer.core.message;

/**
 * One instance is reused for every chunk of a response, so the data must be copied before the next
 * read.
 */
public class ResponseChunk extends DataBuffer {
	private Object payload;

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * General extra params for response each transport can have diffrent ctx
	 * data
	 */
	public Object getPayload() {
		return payload;
	}

	public ResponseChunk(byte[] data, int offset, int length, long totalLength) {
		super(data, offset, length, totalLength);
	}
	
	public void setRangeAndTotalLength(byte[] data, int offset, int length,
			long totalLength) {
		this.data = data;
		this.offset = offset;
		this.length = length;
		this.totalLength = totalLength;
	}
	
}
