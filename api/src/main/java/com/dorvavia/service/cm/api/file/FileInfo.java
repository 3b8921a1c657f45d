package com.dorvavia.service.cm.api.file;

/** Information about a file attached to content.
 */
public interface FileInfo {
	/**
	 * The URI is the key also used by FileService operations.
	 */
	String getURI();

	long getLength();

	/**
	 * The checksum is a raw byte array with no algorithm stated here.
	 */
	byte[] getChecksum();

	long getCreationTime();

	long getModifiedTime();

	long getAccessTime();

	String getMimeType();
}
