/*
 * Stand-in for IAIK's at.iaik.commons.moa.sp.multipart.cms.VerifyCMSSignatureResponse:
 * what MOA-SP reports for one verified CMS signature.
 */
package at.iaik.commons.moa.sp.multipart.cms;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

import java.math.BigInteger;
import java.util.Date;
import java.util.List;

public interface VerifyCMSSignatureResponse {

  X509Certificate getSubjectCertificate();

  Name getSubjectName();

  BigInteger getSubjectSerialNumber();

  Name getIssuerName();

  String getIssuerCountryCode();

  int getSignatureCheckCode();

  int getCertificateCheckCode();

  Date getDateOfVerification();

  boolean isQualifiedCertificate();

  boolean isPublicAuthority();

  String getPublicAuthorityCode();

  String getSecureSignatureCreationDevice();

  String getTslIssuerCountryCode();

  String getServiceTypeStatus();

  String getServiceTypeIdentifier();

  String getQualifiedSource();

  List<String> getQualifiers();

  List<String> getAdditionalServiceInformation();

  CAdESFormCheckResult getCAdESFormCheckResult();
}
