// Stand-in for IAIK CMS's iaik.cms.IssuerAndSerialNumber: issuer name and serial number identifying a
// certificate.
package iaik.cms;

import iaik.asn1.structures.Name;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

public class IssuerAndSerialNumber {

  private final Name issuer;
  private final BigInteger serialNumber;

  public IssuerAndSerialNumber(Name issuer, BigInteger serialNumber) {
    this.issuer = issuer;
    this.serialNumber = serialNumber;
  }

  public IssuerAndSerialNumber(X509Certificate cert) {
    this(new Name(cert.getIssuerX500Principal().getEncoded()), cert.getSerialNumber());
  }

  public Name getIssuer() {
    return issuer;
  }

  public BigInteger getSerialNumber() {
    return serialNumber;
  }

  public boolean equals(Object o) {
    return o instanceof IssuerAndSerialNumber && issuer.equals(((IssuerAndSerialNumber) o).issuer)
        && serialNumber.equals(((IssuerAndSerialNumber) o).serialNumber);
  }

  public int hashCode() {
    return serialNumber.hashCode();
  }
}
