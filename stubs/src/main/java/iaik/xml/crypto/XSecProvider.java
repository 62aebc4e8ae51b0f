// Stand-in for IAIK XSECT's provider iaik.xml.crypto.XSecProvider: XML signatures (JSR 105) come from the
// JDK's "XMLDSig" provider, which this makes sure is registered.
package iaik.xml.crypto;

import java.security.Provider;
import java.security.Security;

import javax.xml.crypto.dsig.XMLSignatureFactory;

public final class XSecProvider {

  private XSecProvider() {
  }

  /**
   * Registers the JDK's XMLDSig provider if it is not registered.
   * @param first insert it at the first position instead of the last
   */
  public static void addAsProvider(boolean first) {
    if (Security.getProvider("XMLDSig") == null) {
      Provider provider = XMLSignatureFactory.getInstance("DOM").getProvider();
      if (first) {
        Security.insertProviderAt(provider, 1);
      } else {
        Security.addProvider(provider);
      }
    }
  }
}
