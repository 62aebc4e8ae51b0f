// Stand-in for IAIK JCE's iaik.utils.RFC2253NameParser: parses RFC 2253 names with BouncyCastle; attribute
// keywords can be registered for further object identifiers.
package iaik.utils;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class RFC2253NameParser {

  private static final Map<String, ASN1ObjectIdentifier> REGISTERED = new ConcurrentHashMap<String, ASN1ObjectIdentifier>();
  private static volatile boolean registeredFirst_ = false;

  /** BouncyCastle's keywords plus the registered ones, RDNs in RFC 2253 order. */
  public static final X500NameStyle STYLE = new BCStyle() {
    public ASN1ObjectIdentifier attrNameToOID(String attrName) {
      ASN1ObjectIdentifier registered = REGISTERED.get(attrName.trim().toLowerCase());
      if (registered != null && registeredFirst_) {
        return registered;
      }
      try {
        return super.attrNameToOID(attrName);
      } catch (IllegalArgumentException e) {
        if (registered == null) {
          throw e;
        }
        return registered;
      }
    }

    public RDN[] fromString(String dirName) {
      RDN[] rdns = super.fromString(dirName);
      RDN[] reversed = new RDN[rdns.length];
      for (int i = 0; i < rdns.length; i++) {
        reversed[i] = rdns[rdns.length - 1 - i];
      }
      return reversed;
    }

    public String toString(X500Name name) {
      StringBuffer buf = new StringBuffer();
      RDN[] rdns = name.getRDNs();
      for (int i = rdns.length - 1; i >= 0; i--) {
        if (buf.length() > 0) {
          buf.append(',');
        }
        IETFUtils.appendRDN(buf, rdns[i], defaultSymbols);
      }
      return buf.toString();
    }
  };

  private final String name_;

  public RFC2253NameParser(String name) {
    name_ = name;
  }

  public Name parse() throws RFC2253NameParserException {
    if (name_ == null) {
      throw new RFC2253NameParserException("No name given", null);
    }
    try {
      return new Name(new X500Name(STYLE, name_));
    } catch (RuntimeException e) {
      throw new RFC2253NameParserException("Cannot parse name \"" + name_ + "\": " + e.getMessage(), e);
    }
  }

  /** Lets the keyword name stand for the given object identifier. */
  public static void register(String name, ObjectID oid) {
    REGISTERED.put(name.trim().toLowerCase(), new ASN1ObjectIdentifier(oid.getID()));
  }

  /** When on, a registered keyword is looked up before the built-in one of the same name. */
  public static void checkObjectIDForAssociatedOIDs(boolean check) {
    registeredFirst_ = check;
  }
}
