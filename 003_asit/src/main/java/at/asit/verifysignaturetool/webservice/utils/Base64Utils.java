/*
 * Converts between raw bytes and Base64 text by copying through 256-byte buffers into in-memory
 * output, so the whole result is held in memory.
 */
package at.asit.verifysignaturetool.webservice.utils;

import iaik.utils.Base64InputStream;
import iaik.utils.Base64OutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {
	public static byte[] decode(byte[] base64, boolean ignoreInvalidChars)
			throws IOException {
		
		// ignoreInvalidChars is handed straight to the decoder stream, which decides how
		// non-alphabet bytes are treated.
		Base64InputStream in = new Base64InputStream(new ByteArrayInputStream(base64), ignoreInvalidChars);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		int n;
		byte[] bytes = new byte[256];
		
		// The loop ends once read returns 0 or -1.
		while ((n = in.read(bytes)) > 0)
			out.write(bytes, 0, n);
			
		return out.toByteArray();
	}

	public static String encode(byte[] bytes) throws IOException {
		return encode(new ByteArrayInputStream(bytes));
	}

	public static String encode(InputStream inputStream) throws IOException {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            Base64OutputStream base64Stream = new Base64OutputStream(byteStream, "\n".getBytes());
			
            int n;
            byte[] bytes = new byte[256];
            while ((n = inputStream.read(bytes)) > 0)
                base64Stream.write(bytes, 0, n);
			
            base64Stream.flush();
            // The Base64 stream is closed before its bytes are read out so the encoder can finish
            // its last group, and the caller's input stream is closed here too.
            base64Stream.close();
            inputStream.close();

            // Base64 output is ASCII, so reading it as UTF-8 loses nothing.
            return byteStream.toString("UTF-8");
	}
}
