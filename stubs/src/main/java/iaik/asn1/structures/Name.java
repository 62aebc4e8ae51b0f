// Stand-in for IAIK JCE's iaik.asn1.structures.Name: an X.500 distinguished name, held as a BouncyCastle
// X500Name; equal names compare equal whatever their spelling (case, spaces, RDN order).
package iaik.asn1.structures;

import iaik.asn1.ObjectID;
import iaik.utils.RFC2253NameParser;

import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;

public class Name implements Principal {

  private final X500Name name_;

  public Name(X500Name name) {
    name_ = X500Name.getInstance(RFC2253NameParser.STYLE, name);
  }

  public Name(byte[] encoded) {
    this(X500Name.getInstance(encoded));
  }

  /** The name as RFC 2253 string (most significant RDN last). */
  public String getName() {
    return name_.toString();
  }

  public byte[] getEncoded() throws IOException {
    return name_.getEncoded();
  }

  public Object getRDNValue(ObjectID type) {
    Object[] values = getRDNValues(type);
    return values.length > 0 ? values[0] : null;
  }

  public Object[] getRDNValues(ObjectID type) {
    ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(type.getID());
    List<String> values = new ArrayList<String>();
    for (RDN rdn : name_.getRDNs()) {
      for (AttributeTypeAndValue atv : rdn.getTypesAndValues()) {
        if (oid.equals(atv.getType())) {
          ASN1Encodable v = atv.getValue();
          values.add(v instanceof ASN1String ? ((ASN1String) v).getString() : v.toString());
        }
      }
    }
    return values.toArray(new String[values.size()]);
  }

  public boolean equals(Object o) {
    return o instanceof Name && name_.equals(((Name) o).name_);
  }

  public int hashCode() {
    return name_.hashCode();
  }

  public String toString() {
    return getName();
  }
}
