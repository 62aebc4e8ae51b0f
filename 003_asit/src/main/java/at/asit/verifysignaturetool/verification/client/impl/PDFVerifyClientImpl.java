/*
 * Verifies a PDF by running two inner verifiers in turn, one for Adobe-style embedded signatures
 * and one for PDF-AS signatures, and merges their records into one. The Adobe run goes first, and
 * its outcome (signature count or an error held back for later) decides whether a PDF-AS failure
 * is rethrown or turned into an annotation. Every signature except the last that claims to cover
 * the whole document is then marked as followed by an incremental update. Detached signatures are
 * rejected outright.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import at.asit.verifysignaturetool.CustomVerifierException;
import at.asit.verifysignaturetool.DetachedSignatureNotSupportedVerificationException;
import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.MalformedSignatureException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.verification.GeneralAnnotation;
import at.asit.verifysignaturetool.verification.IncrementalUpdateAnnotation;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.asit.verifysignaturetool.verification.client.VerifyClient;
import at.asit.verifysignaturetool.verification.client.impl.pdfas.PDFASAPIVerifyClientImpl;
import at.iaik.commons.data.AnnotationEntry;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PDFDocumentException;

import java.net.ConnectException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class PDFVerifyClientImpl extends AbstractVerifyClient {
  /**
   * Both inner clients are created once in the constructor and reused for every call to verify.
   */
  private transient VerifyClient adobeVerifyClient = null;
  private transient VerifyClient pdfasVerifyClient = null;

  private static final Logger LOGGER = Logger.getLogger(PDFVerifyClientImpl.class);

  public PDFVerifyClientImpl() {
    LOGGER.debug("Instantiating Adobe verify client.");
    adobeVerifyClient = new AdobePDFSignedVerifyClientImpl();

    LOGGER.debug("Instantiating PDF-AS verify client.");
    pdfasVerifyClient = new PDFASAPIVerifyClientImpl();
  }

  @Override
  public VerificationRecord verify(Object candidate,
      Map<String, Object> userData) throws VerificationException {
    // Rejects anything that is not a PDF before either inner client is run.
    assertCandidateIsPDF(candidate);

    VerificationRecord vr = new VerificationRecord();

    try {
      LOGGER.debug("Starting Adobe verification.");
      VerificationRecord adobeVR = null;
      // Holds an Adobe error that should only surface if PDF-AS also finds no signatures; it is
      // rethrown only in the PDF-AS "not signed" handler.
      VerificationException deferredException = null;
      try {
        adobeVR = adobeVerifyClient.verify(candidate, userData);
        LOGGER.debug("Adobe verification completed. Found "
            + adobeVR.getNumberOfSignatures() + " signature(s).");
      } catch (VerificationException e) {
        Throwable rootCause = ExceptionUtils.getRootCause(e);
        // A connection failure anywhere in the cause chain aborts the whole verification, so
        // PDF-AS is not tried.
        if (rootCause != null && rootCause instanceof ConnectException) {
          // connection errors are passed on unchanged
          throw e;
        }
        if (e.getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_NOT_SUPPORTED) {
          LOGGER
              .warn("Adobe PDF signatures found, but all skipped since not supported.");
          deferredException = e;
          vr
              .addAnnotation(new GeneralAnnotation()
                  .setAnnotationKey("annotation.adobecms.someskippedbecausenotsupported"));
        } else if (e.getErrorCode() == VerificationException.ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_ERROR) {
          deferredException = e;
          vr
              .addAnnotation(new GeneralAnnotation()
                  .setAnnotationKey("annotation.adobecms.someskippedduetoerror"));
        } else if (e.getErrorCode() == VerificationException.ERROR_CODE_PROTECTED_DOCUMENT) {
          throw e;
        } else if (e instanceof DocumentNotSignedException) {
          LOGGER
              .debug("No validable Adobe PDF signatures found. Supressing exception in order to search for PDF-AS signatures.");
        } else if (e instanceof MalformedSignatureException) {
          throw e;
        } else {
          deferredException = e;
          vr.addAnnotation(new GeneralAnnotation()
              .setAnnotationKey("annotation.adobecms.skipped"));
        }
      }

      LOGGER.debug("Starting PDF-AS verification.");
      VerificationRecord pdfasVR = null;
      try {
        pdfasVR = pdfasVerifyClient.verify(candidate, userData);
        LOGGER.debug("PDF-AS verification completed. Found "
            + pdfasVR.getNumberOfSignatures() + " signature(s).");
      } catch (DocumentNotSignedException e) {
        LOGGER.debug("Unable to find any PDF-AS signatures.");
        // A held-back Adobe error takes precedence over the PDF-AS "not signed" exception.
        if (deferredException != null) {
          throw deferredException;
        }
        // With Adobe signatures present, pdfasVR stays null and only the Adobe record is used
        // further down.
        if (adobeVR != null && adobeVR.getNumberOfSignatures() != 0) {
          // Adobe signatures present: continue without PDF-AS signatures
        } else {
          LOGGER
              .debug("Neither Adobe signatures nor PDF-AS signature were found. Showing message appropriate for unsigned PDF-AS document.");
          throw e;
        }
      } catch (VerificationException e) {
        if (e instanceof CustomVerifierException) {
          LOGGER
              .debug("Exception found that leads to an specific error page.");
          // A RuntimeException two levels down the cause chain means PDF-AS could not process the
          // file. It becomes an annotation only when Adobe found signatures.
          if (e.getCause() != null && e.getCause().getCause() != null
              && e.getCause().getCause() instanceof RuntimeException) {
            LOGGER.debug("PDF-AS could not process the file.");
            if (adobeVR != null && adobeVR.getNumberOfSignatures() != 0) {
              LOGGER
                  .debug("Adobe signature(s) found. Supressing error message for PDF-AS, but add annotation.");
              vr
                  .addAnnotation(new GeneralAnnotation()
                      .setAnnotationKey("annotation.pdfas.unabletoprocessdocument"));
            } else {
              LOGGER
                  .debug("No Adobe signature(s) found. Throwing exception resulting in a specific error page.");
              throw e;
            }
          } else if (e.getCause() != null
              && e.getCause() instanceof PDFDocumentException) {
            LOGGER.debug("PDF-AS could not process the file.");
            if (adobeVR != null && adobeVR.getNumberOfSignatures() != 0) {
              LOGGER
                  .debug("Adobe signature(s) found. Supressing error message for PDF-AS, but add annotation.");
              vr.addAnnotation(new GeneralAnnotation()
                  .setAnnotationKey("annotation.pdfas.skipped"));
            } else {
              LOGGER
                  .debug("No Adobe signature(s) found. Throwing exception resulting in a specific error page.");
              throw e;
            }
          } else {
            LOGGER
                .debug("Specific error occurred processing the file with PDF-AS.");
            throw e;
          }
        } else {
          // Any other PDF-AS verification error is suppressed only if Adobe verified at least one
          // signature.
          if (adobeVR != null && adobeVR.getNumberOfSignatures() > 0) {
            LOGGER
                .warn("Error validating PDF-AS signatures. Since Adobe PDF signatures were successfully validated, an annotation is shown instead of an error page.");
            vr.addAnnotation(new GeneralAnnotation()
                .setAnnotationKey("annotation.pdfas.skipped"));
          } else {
            LOGGER.debug("Unspecific error occurred. Showing error page.");
            throw e;
          }
        }
      } catch (Exception e) {
        if (adobeVR != null && adobeVR.getNumberOfSignatures() != 0) {
          LOGGER
              .debug("Adobe signature(s) found. Supressing error message for PDF-AS, but add annotation.");
          vr
              .addAnnotation(new GeneralAnnotation()
                  .setAnnotationKey("annotation.pdfas.unabletoprocessdocument"));
        } else {
          LOGGER
              .debug("No Adobe signature(s) found. Throwing exception resulting in a specific error page.");
          throw e;
        }
      }

      // Both records are combined if Adobe produced signatures or at least one annotation and
      // PDF-AS produced at least one signature. With no matching branch, vr carries only the
      // annotations added above.
      if (adobeVR != null
          && (adobeVR.getNumberOfSignatures() > 0 || (adobeVR.getAnnotations() != null && 
              adobeVR.getAnnotations().size() > 0))
          && pdfasVR != null && pdfasVR.getNumberOfSignatures() > 0) {
        LOGGER.debug("Found both Adobe signature(s) and PDF-AS signature(s).");
        vr.addVerificationRecord(adobeVR);
        vr.addVerificationRecord(pdfasVR);
        if (adobeVR.getFileTypeDetails() != null
            && adobeVR.getFileTypeDetails().length() > 0) {
          // The file type details are joined as "Adobe, PDF-AS" only when the Adobe side has
          // non-empty details.
          vr.setFileTypeDetails(adobeVR.getFileTypeDetails() + ", "
              + pdfasVR.getFileTypeDetails());
        } else {
          vr.setFileTypeDetails(pdfasVR.getFileTypeDetails());
        }
        // Sorting happens only when both sources contribute; the single-source branches keep the
        // inner client's order.
        vr.sortAccordingToSigningDate();
      } else if (adobeVR != null && adobeVR.getNumberOfSignatures() > 0) {
        LOGGER
            .debug("Found Adobe signature(s) but no validable PDF-AS signature(s).");
        vr.addVerificationRecord(adobeVR);
        vr.setFileTypeDetails(adobeVR.getFileTypeDetails());
      } else if (pdfasVR != null) {
        LOGGER
            .debug("Found PDF-AS signature(s) but no validable Adobe signature(s).");
        vr.addVerificationRecord(pdfasVR);
        vr.setFileTypeDetails(pdfasVR.getFileTypeDetails());
      }

      SignatureVerificationResult[] results = vr
          .getSignatureVerificationResults();
      // The loop stops before the last result, so only the last one may keep the whole-document
      // flag. For example, with three results where the first two claim full coverage, both are
      // cleared and annotated and the third is left as it is.
      for (int i = 0; i < results.length - 1; ++i) {
        SignatureVerificationResult result = results[i];
        if (result.isSignatureCoversWholeDocument()) {
          result.setSignatureCoversWholeDocument(false);
          boolean found = false;
          // Checks for an existing IncrementalUpdateAnnotation so that at most one is added per
          // result.
          for (AnnotationEntry annotation : result
              .getSignatureAnnotations()) {
            if (annotation instanceof IncrementalUpdateAnnotation) {
              found = true;
              break;
            }
          }
          if (!found) {
            result.addSignatureAnnotation(new IncrementalUpdateAnnotation());
          }
        }
      }

      LOGGER.debug(vr);
      return vr;
    } catch (Exception e) {
      if (e instanceof VerificationException) {
        throw (VerificationException) e;
      }
      throw new VerificationException(e);
    }
  }

  /**
   * Detached data is never verified for PDFs; every call fails with the detached-not-supported
   * exception.
   */
  @Override
  public VerificationRecord verify(Object candidate, List<byte[]> detachedData,
      Map<String, Object> userData)
      throws DetachedSignatureNotSupportedVerificationException {
    throw new DetachedSignatureNotSupportedVerificationException(
        "Detached signatures of this type are not supported yet");
  }

}
