/*
 * Stand-in for IAIK's at.iaik.commons.util.CertificateUtil: key usages, extended key
 * usages and CPS policy qualifiers of a certificate (extensions decoded by BouncyCastle).
 */
package at.iaik.commons.util;

import iaik.asn1.ObjectID;

import java.io.IOException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.PolicyQualifierId;
import org.bouncycastle.asn1.x509.PolicyQualifierInfo;
import org.bouncycastle.asn1.x509.UserNotice;

public final class CertificateUtil {

  private static final String[] KEY_USAGES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
      "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

  private CertificateUtil() {
  }

  /** The names of the key usage bits set, e.g. "digitalSignature"; empty if the extension is absent. */
  public static String[] getKeyUsage(X509Certificate cert) {
    List<String> result = new ArrayList<String>();
    boolean[] bits = cert.getKeyUsage();
    if (bits != null) {
      for (int i = 0; i < bits.length && i < KEY_USAGES.length; i++) {
        if (bits[i]) {
          result.add(KEY_USAGES[i]);
        }
      }
    }
    return result.toArray(new String[result.size()]);
  }

  public static ObjectID[] getExtendedKeyUsageOIDs(X509Certificate cert) {
    try {
      List<String> oids = cert.getExtendedKeyUsage();
      if (oids == null) {
        return new ObjectID[0];
      }
      ObjectID[] result = new ObjectID[oids.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = new ObjectID(oids.get(i));
      }
      return result;
    } catch (CertificateParsingException e) {
      return new ObjectID[0];
    }
  }

  /** The CPS pointer URIs of the certificate policies. */
  public static String[] getCPSURIs(X509Certificate cert) {
    return getPolicyQualifiers(cert, true);
  }

  /** The explicit texts of the user notices of the certificate policies. */
  public static String[] getCPSTexts(X509Certificate cert) {
    return getPolicyQualifiers(cert, false);
  }

  private static String[] getPolicyQualifiers(X509Certificate cert, boolean uris) {
    List<String> result = new ArrayList<String>();
    byte[] ext = cert.getExtensionValue("2.5.29.32");
    if (ext != null) {
      try {
        CertificatePolicies policies = CertificatePolicies.getInstance(
            ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(ext).getOctets()));
        for (PolicyInformation info : policies.getPolicyInformation()) {
          if (info.getPolicyQualifiers() == null) {
            continue;
          }
          for (ASN1Encodable q : info.getPolicyQualifiers()) {
            PolicyQualifierInfo pqi = PolicyQualifierInfo.getInstance(q);
            if (uris && PolicyQualifierId.id_qt_cps.equals(pqi.getPolicyQualifierId())) {
              result.add(((ASN1String) pqi.getQualifier()).getString());
            } else if (!uris && PolicyQualifierId.id_qt_unotice.equals(pqi.getPolicyQualifierId())) {
              UserNotice notice = UserNotice.getInstance(pqi.getQualifier());
              if (notice.getExplicitText() != null) {
                result.add(notice.getExplicitText().getString());
              }
            }
          }
        }
      } catch (IOException e) {
        // no readable policies: none reported
      } catch (RuntimeException e) {
        // malformed policies: none reported
      }
    }
    return result.toArray(new String[result.size()]);
  }

  /** "<common name of the subject>_<serial number>.cer" with characters unfit for file names replaced. */
  public static String formatX509CertificateFilename(X509Certificate cert) {
    X500Name subject = X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
    String cn = subject.getRDNs(BCStyle.CN).length > 0
        ? IETFUtils.valueToString(subject.getRDNs(BCStyle.CN)[0].getFirst().getValue())
        : cert.getSubjectX500Principal().getName();
    return IOUtil.formatFilename(cn + "_" + cert.getSerialNumber()) + ".cer";
  }
}
