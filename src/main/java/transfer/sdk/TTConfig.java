package transfer.sdk;

/**
 * Settings of a TTBootstrap. The save and preview folders must be set before init. The address
 * settings let two instances share one machine: a local address other than the Wi-Fi one, and the
 * broadcast address and port that discovery broadcasts go to. Left unset, each falls back to a
 * system property of the run (transfer.local_address, transfer.broadcast_address,
 * transfer.broadcast_port), then to its default.
 */
public class TTConfig {
	private String saveDir;
	private String previewDir;
	/**
	 * Pixels of the longer side, passed as size to ImageUtils.decodeFile.
	 */
	private int previewSize = 120;
	/**
	 * 5000 ms is 5 seconds.
	 */
	private int scanInterval = 5000;
	private int maxScanCount = 10;
	private int maxConnections;
	private String userName;
	private String avatarPath;
	private String localAddress;
	private String broadcastAddress;
	private int broadcastPort;

	public String getSaveDir() {
		return saveDir;
	}

	public void setSaveDir(String saveDir) {
		this.saveDir = saveDir;
	}

	public String getPreviewDir() {
		return previewDir;
	}

	public void setPreviewDir(String previewDir) {
		this.previewDir = previewDir;
	}

	/** Longest side of a preview image, in pixels. */
	public int getPreviewSize() {
		return previewSize;
	}

	/** Milliseconds between two hotspot scans. */
	public int getScanInterval() {
		return scanInterval;
	}

	/** Requests for the hotspot creator before joining counts as failed. */
	public int getMaxScanCount() {
		return maxScanCount;
	}

	/** 0 or less means the bootstrap's default. */
	public int getMaxConnections() {
		return maxConnections;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarPath() {
		return avatarPath;
	}

	public void setAvatarPath(String avatarPath) {
		this.avatarPath = avatarPath;
	}

	/** null: the address that Wi-Fi gives. */
	public String getLocalAddress() {
		// A set value wins. Otherwise the property is read on each call, so setting null brings
		// the property back.
		return localAddress != null ? localAddress : System.getProperty("transfer.local_address");
	}

	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}

	public String getBroadcastAddress() {
		return broadcastAddress != null ? broadcastAddress
				: System.getProperty("transfer.broadcast_address", "255.255.255.255");
	}

	public void setBroadcastAddress(String broadcastAddress) {
		this.broadcastAddress = broadcastAddress;
	}

	/** 0: the local device's UDP port. */
	public int getBroadcastPort() {
		// A value of 0 or less falls back to the property. The result is 0 when the property is
		// missing or not a number.
		return broadcastPort > 0 ? broadcastPort : Integer.getInteger("transfer.broadcast_port", 0);
	}

	public void setBroadcastPort(int broadcastPort) {
		this.broadcastPort = broadcastPort;
	}
}
