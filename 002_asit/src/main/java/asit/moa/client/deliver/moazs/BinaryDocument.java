/*
 * Holds one document to be delivered: the constructor takes its stream, file name and MIME type,
 * and only the stream can be replaced later.
 */
package asit.moa.client.deliver.moazs;

import java.io.InputStream;

/**
 * A document to deliver: its content, file name and MIME type.
 */
public class BinaryDocument {

	/**
	 * The stream is kept exactly as given, and nothing in this class reads, buffers or closes it.
	 */
	protected InputStream inputStream_ = null;
	protected String fileName_ = null;
	protected String mimeType_ = null;

	public BinaryDocument(InputStream inputStream, String fileName, String mimeType) {
		inputStream_ = inputStream;
		fileName_ = fileName;
		mimeType_ = mimeType;
	}

	public InputStream getInputStream() {
		return inputStream_;
	}

	public void setInputStream(InputStream inputStream) {
		inputStream_ = inputStream;
	}

	public String getFileName() {
		return fileName_;
	}

	public String getMimeType() {
		return mimeType_;
	}
}
