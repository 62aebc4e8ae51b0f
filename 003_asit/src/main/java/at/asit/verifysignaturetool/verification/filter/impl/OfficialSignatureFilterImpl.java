package at.asit.verifysignaturetool.verification.filter.impl;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.verification.GeneralAnnotation;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.filter.VerifyFilter;

import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * {@link VerifyFilter} implementation for adding annotations for official signatures
 *
 */
public class OfficialSignatureFilterImpl implements VerifyFilter {
  /**
   * Annotation key for valid official signatures
   */
  private static final String OFFICIAL_SIGNATURE_APPLICABLE = "filtermsg.official-signature.applicable"; //$NON-NLS-1$
  /**
   * Annotation key for valid official signatures using a not trusted signing certificate
   */
  private static final String OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_TRUSTED = "filtermsg.official-signature.notapplicable.becausenottrusted"; //$NON-NLS-1$
  /**
   * Annotation key for valid official signatures from non mapped authorities
   */
  private static final String OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED = "filtermsg.official-signature.notapplicable.becausenotmapped"; //$NON-NLS-1$
  /**
   * Annotation key for valid official signatures from non mapped authorities using a not trusted signing certificate
   */
  private static final String OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED_AND_NOT_TRUSTED = "filtermsg.official-signature.notapplicable.becausenotmappedandnottrusted"; //$NON-NLS-1$

  private final Logger log = Logger.getLogger(OfficialSignatureFilterImpl.class);

  @Override
  public void applyFilter(VerificationRecord verificationRecord) throws VerificationException {
    this.log.debug("Applying filter for official signature annotations."); //$NON-NLS-1$

    Iterator<SignatureVerificationResult> svIt = verificationRecord.getSignatureVerificationResultIterator();

    while (svIt.hasNext()) {
      SignatureVerificationResult sv = svIt.next();

      GeneralAnnotation annotation = new GeneralAnnotation();

      switch (sv.getOfficialSignatureStatus()) {
      case CONFIRMED:
        annotation.setAnnotationKey(OFFICIAL_SIGNATURE_APPLICABLE);
        sv.addSignatureAnnotation(annotation);
        break;
      case NOT_MAPPED:
        annotation.setAnnotationKey(OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED);
        sv.addSignatureAnnotation(annotation);
        break;
      case NOT_MAPPED_AND_NOT_TRUSTED:
        annotation.setAnnotationKey(OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_MAPPED_AND_NOT_TRUSTED);
        sv.addSignatureAnnotation(annotation);
        break;
      case NOT_TRUSTED:
        annotation.setAnnotationKey(OFFICIAL_SIGNATURE_NOT_APPLICABLE_BECAUSE_NOT_TRUSTED);
        sv.addSignatureAnnotation(annotation);
        break;
      default:
        break;
      }
    }
  }

}
