// Stand-in for IAIK JCE's iaik.utils.ASN1InputStream: the stream DerCoder reads ASN.1 from.
package iaik.utils;

import java.io.FilterInputStream;
import java.io.InputStream;

public class ASN1InputStream extends FilterInputStream {

  public ASN1InputStream(InputStream in) {
    super(in);
  }
}
