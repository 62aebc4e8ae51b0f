// Stand-in for IAIK JCE's iaik.utils.Base64OutputStream: writes the Base64 encoding (java.util.Base64) of what
// is written to it, optionally broken into lines of 76 characters with the given line separator.
package iaik.utils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Base64;

public class Base64OutputStream extends FilterOutputStream {

  public Base64OutputStream(OutputStream out) {
    super(Base64.getEncoder().wrap(out));
  }

  public Base64OutputStream(OutputStream out, byte[] lineSeparator) {
    super(Base64.getMimeEncoder(76, lineSeparator).wrap(out));
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }
}
