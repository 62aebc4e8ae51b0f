// Stand-in for IAIK JCE's iaik.utils.Base64InputStream: decodes the Base64 text of the underlying stream
// with java.util.Base64; white space is skipped, other invalid characters too if asked to.
package iaik.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends InputStream {

  private final InputStream in_;
  private final boolean ignoreInvalidChars_;
  private ByteArrayInputStream decoded_;

  public Base64InputStream(InputStream in, boolean ignoreInvalidChars) {
    in_ = in;
    ignoreInvalidChars_ = ignoreInvalidChars;
  }

  private ByteArrayInputStream decoded() throws IOException {
    if (decoded_ == null) {
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      int c;
      while ((c = in_.read()) != -1) {
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/'
            || c == '=') {
          text.write(c);
        } else if (!Character.isWhitespace(c) && !ignoreInvalidChars_) {
          throw new IOException("Invalid Base64 character: " + (char) c);
        }
      }
      try {
        decoded_ = new ByteArrayInputStream(java.util.Base64.getDecoder().decode(text.toByteArray()));
      } catch (IllegalArgumentException e) {
        throw new IOException("Invalid Base64 data: " + e.getMessage());
      }
    }
    return decoded_;
  }

  public int read() throws IOException {
    return decoded().read();
  }

  public int read(byte[] b, int off, int len) throws IOException {
    return decoded().read(b, off, len);
  }

  public void close() throws IOException {
    in_.close();
  }
}
