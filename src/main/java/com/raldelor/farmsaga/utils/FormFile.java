/*
 * Immutable holder read by SocketHttpRequester.post. parameterName becomes the part's form field
 * name, the file's own name becomes its filename, contentType becomes its Content-Type, and the
 * file's bytes become its body.
 */
package com.raldelor.farmsaga.utils;

import java.io.File;

/** One file of a multipart form. */
public class FormFile {
	private final File file;
	private final String parameterName;
	private final String contentType;

	public FormFile(File file, String parameterName, String contentType) {
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
