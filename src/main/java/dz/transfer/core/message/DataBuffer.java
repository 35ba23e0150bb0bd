package dz.transfer.core.message;

/**
 * Hod data ve vnitrni strukture.
 */
public class DataBuffer extends Message{
	// ukazatel kolik dat je pouzito
	// kolik bytu je validnich v offset a lenght
	protected int offset=0;
	protected int length=0;
	protected byte[] data;
	protected long totalLength;

	public DataBuffer() {
	}

	public DataBuffer(byte[] data, int offset, int length, long totalLength) {
		super();
		this.data = data;
		this.length = length;
		this.offset = offset;
		this.totalLength = totalLength;
	}

	public long getTotalLength() {
		return totalLength;
	}

	/**
	 * Set data and adjust offset to zero and length to data.length
	 */
	public void setData(byte[] data) {
		this.data = data;
		this.offset = 0;
		this.length = data.length;
	}

	/**
	 * Set custom range
	 */
	public void setRange(byte[] data, int offset, int length) {
		this.data = data;
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public byte[] getData() {
		return data;
	}




}
