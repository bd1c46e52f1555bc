package com.meltavex.upload;

/**
 * One slice of the file and its metadata, filled in by readBlock.
 */
public class UploadBlock {

	/** The file id. */
	public String fileId;

	/** The file md5 checksum (Require). */
	public String md5;

	/** The file size in bytes. */
	public long fileSize;

	/**
	 * The number of block in file.
	 */
	public int totalBlocks;

	/**
	 * The index of the block in file (Require). Its value >=0.
	 */
	public int blockIndex;

	/** The data length of the block (Require). Its value > 0. */
	public int blockLength;

	/** The bytes of block. (Optional) */
	private byte[] data;

	/** An arbitrary string. (Optional). Used to debug. */
	public String tag;

	private String name;

	/**
	 * Timestamp, in milliseconds, sent with the signed request.
	 */
	public long timestamp;

	/**
	 * Sentinel for "nothing read". equals is identity here, so only this instance matches.
	 */
	public static final UploadBlock EMPTY = new UploadBlock();

	public UploadBlock() {
		this(null, null);
	}

	public UploadBlock(String fileName, byte[] data) {
		this.data = data;
		this.name = fileName;
	}

	public byte[] getData() {
		return data;
	};

	public String getName() {
		return name;
	}

}
