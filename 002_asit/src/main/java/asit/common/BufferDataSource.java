/*
 * Adapts a BinaryDocument to a javax.activation DataSource by copying the document's whole input
 * stream into a byte array when it is constructed. Content type and name are read from the
 * document on each call.
 */
package asit.common;

import asit.moa.client.deliver.moazs.BinaryDocument;
import asit.moa.client.exception.ClientException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

import org.w3c.dom.Element;

public class BufferDataSource  implements DataSource {
	public BinaryDocument bdoc_ = null;
	private byte[] binaries_ = null;
    
	public BufferDataSource(BinaryDocument document) {
		this.bdoc_ = document;
		InputStream is = bdoc_.getInputStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int ch;
		try {
			// Copies one byte at a time until read returns -1 at end of stream.
			while ((ch=is.read())>=0)
				os.write(ch);
			os.flush();
			binaries_ = os.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public String getContentType() {
		return bdoc_.getMimeType();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call wraps the same buffer in a fresh stream, so the content can be read any number
		// of times.
		return new ByteArrayInputStream(binaries_);
	}

	@Override
	public String getName() {
		return bdoc_.getFileName();
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new ByteArrayOutputStream();
	}

	public Element getRequest() throws ClientException {
		return null;
	}

	public Element sendRequest(String address) throws ClientException {
		return null;
	}

	
}
