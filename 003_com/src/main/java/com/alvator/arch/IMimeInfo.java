package com.alvator.arch;

/**
 * Maps file extensions to MIME types and back.
 */
public interface IMimeInfo {
	public String getMimeType(String ext);

	public String getExtension(String mimeType);
}
