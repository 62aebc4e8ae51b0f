/*
 * Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult: the result
 * of verifying one PDF-AS signature.
 */
package at.gv.egiz.pdfas.deprecated.api.verify;

import at.gv.egiz.pdfas.deprecated.api.io.DataSource;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

public interface VerifyResult {

  X509Certificate getSignerCertificate();

  SignatureCheck getCertificateCheck();

  SignatureCheck getValueCheckCode();

  SignatureCheck getManifestCheckCode();

  boolean isQualifiedCertificate();

  boolean isPublicAuthority();

  String getPublicAuthorityCode();

  String getSecureSignatureCreationDevice();

  String getIssuerCountryCode();

  Date getVerificationTime();

  Date getSigningTime();

  /** "textual" or "binary" */
  String getSignatureType();

  DataSource getSignedData();

  /** Base64 of the hash input data reported by MOA-SP. */
  String getHashInputData();

  String getTSLIssuerCountryCode();

  String getServiceTypeStatus();

  String getServiceTypeIdentifier();

  String getQualifiedSource();

  List<String> getQualifiers();

  List<String> getAdditionalServiceInformation();
}
