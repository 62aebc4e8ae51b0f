// Stand-in for IAIK JCE's iaik.utils.Util: Base64 (java.util.Base64) and reading certificate chains
// (the JDK's CertificateFactory: DER or PEM certificates one after another, or PKCS#7).
package iaik.utils;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class Util {

  public static byte[] Base64Encode(byte[] data) {
    return Base64.getEncoder().encode(data);
  }

  public static String toBase64String(byte[] data) {
    return Base64.getEncoder().encodeToString(data);
  }

  public static byte[] fromBase64String(String base64) throws Base64Exception {
    try {
      return Base64.getMimeDecoder().decode(base64);
    } catch (IllegalArgumentException e) {
      throw new Base64Exception(e.getMessage());
    }
  }

  public static X509Certificate[] readCertificateChain(InputStream in) throws CertificateException, IOException {
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
      chain.add(new X509Certificate(c.getEncoded()));
    }
    if (chain.isEmpty()) {
      throw new IOException("No certificate found");
    }
    return chain.toArray(new X509Certificate[chain.size()]);
  }
}
