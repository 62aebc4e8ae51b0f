/*
 * Verifies the signatures in a PDF through the PDF-AS API and turns the outcome into a
 * VerificationRecord holding one result per signature. The PdfAs instance is created on the first
 * call and reused; subclasses supply the DataSource for the candidate, and the raw candidate is
 * also cast to byte[] for a RawPDFReader pass. Analysis comes first, with one optional retry on an
 * internally corrected copy, followed by verification and per-signature evaluation. Incremental
 * updates reported by the analysis mark earlier signatures as not covering the whole document, and
 * the signature types of all results are folded into one file-type label. PDF-AS error codes are
 * mapped to the application's own exceptions.
 */
package at.asit.verifysignaturetool.verification.client.impl.pdfas;

import at.asit.verifysignaturetool.CustomVerifierException;
import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.InternalErrorException;
import at.asit.verifysignaturetool.MessageOnlyException;
import at.asit.verifysignaturetool.PDFCertificateNotFoundException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.util.VerificationUtil;
import at.asit.verifysignaturetool.util.rawpdfreader.RawPDFReader;
import at.asit.verifysignaturetool.verification.IncrementalUpdateAnnotation;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.verification.client.AbstractVerifyClient;
import at.gv.egiz.pdfas.deprecated.PdfAsFactory;
import at.gv.egiz.pdfas.deprecated.api.PdfAs;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeParameters;
import at.gv.egiz.pdfas.deprecated.api.analyze.AnalyzeResult;
import at.gv.egiz.pdfas.deprecated.api.commons.SignatureInformation;
import at.gv.egiz.pdfas.deprecated.api.exceptions.PdfAsException;
import at.gv.egiz.pdfas.deprecated.api.io.DataSource;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyAfterAnalysisParameters;
import at.gv.egiz.pdfas.deprecated.api.verify.VerifyResult;
import at.gv.egiz.pdfas.deprecated.framework.config.SettingsHelper;
import at.gv.egiz.pdfas.deprecated.framework.input.PdfDataSource;
import at.gv.egiz.pdfas.deprecated.framework.vfilter.VerificationFilterParameters;
import at.gv.egiz.pdfas.deprecated.impl.api.commons.PdfDataSourceAdapter;
import at.gv.egiz.pdfas.deprecated.impl.input.correction.InternalCorrector;
import at.gv.egiz.pdfas.deprecated.io.ByteArrayDataSource;
import at.iaik.commons.delivery.Attachment;
import at.iaik.commons.util.MiscUtil;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;
import at.knowcenter.wag.deprecated.egov.egiz.pdf.NoSignatureHolder;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * Abstract because each subclass decides how a candidate becomes a DataSource through
 * getDataSource.
 */
public abstract class PDFASAPIVerifyClient extends AbstractVerifyClient {
	/**
	 * Created per instance from the runtime class, so log lines carry the concrete subclass name.
	 */
	private final Logger LOGGER = Logger.getLogger(this.getClass());

	/**
	 * Combined type of all signatures in a document; it stays UNDEFINED until a result reports
	 * "binary" or "textual", and MIXED is final once reached.
	 */
	protected enum PDFASSignatureType {
		UNDEFINED, TEXTUAL, BINARY, MIXED
	}

	/**
	 * Stays null until the first verify call and is then kept for later calls; being transient, it
	 * is not serialized and is rebuilt lazily on the next call.
	 */
	private transient PdfAs pdfasAPI = null;

	/**
	 * get the candidate that is to be verified
	 * 
	 * @param candidate
	 * @return the data source
	 * @throws VerificationException
	 *             if something went wrong
	 */
	protected abstract DataSource getDataSource(Object candidate)
			throws VerificationException;

	/**
	 * {@inheritDoc VerifyClient#verify(Object candidate, Map userData)}
	 */
	@Override
	public VerificationRecord verify(Object candidate,
			Map<String, Object> userData) throws VerificationException {
		// Checked before any work, because the candidate is later cast to byte[] for the
		// RawPDFReader pass.
		assertCandidateIsByteArray(candidate);

		VerificationRecord verificationRecord = new VerificationRecord();

		try {

			HttpServletRequest request = null;

			// With no user data the request stays null, and the configuration lookup below is made
			// without a request.
			if (userData != null) {
				request = (HttpServletRequest) userData
						.get(USERDATA_PARAM_ID_HTTPSERVLET_REQUEST);
			}

			if (pdfasAPI == null) {
				LOGGER.trace("Instantiating pdfas api.");
				// The configured resource path loses any trailing slash before it becomes the
				// PDF-AS base directory.
				pdfasAPI = PdfAsFactory.createPdfAs(new File(MiscUtil
						.removeSucceedingSlash(Configuration
								.getPDFASConfiguration("resource.path",
										request))));
			}

			// Retrieve pdf-as filter parameters
			VerificationFilterParameters parameters = SettingsHelper
					.readVerificationFilterParametersFromSettings();
			// Binary-only extraction wins over the update-block assumption; when neither setting
			// is on, the mode stays fullConservative.
			String verifyMode = "fullConservative";
			if (parameters.extractBinarySignaturesOnly()) {
				verifyMode = "binaryOnly";
			} else if (parameters.assumeOnlySignatureUpdateBlocks()) {
				verifyMode = "semiConservative";
			}

			DataSource dataSource = getDataSource(candidate);

			// analyze document
			AnalyzeParameters analyzeParameters = new AnalyzeParameters();
			analyzeParameters.setDocument(dataSource);
			analyzeParameters.setVerifyMode(verifyMode);
			AnalyzeResult analyzeResult = null;

			LOGGER.trace("Analyzing PdfAs document.");
			try {
				analyzeResult = pdfasAPI.analyze(analyzeParameters);
			} catch (PdfAsException pe) {
				// Only a failure caused by a RuntimeException is treated as an unreadable
				// document; any other PdfAsException is rethrown and handled by the outer catch
				// blocks.
				if (pe.getCause() != null
						&& pe.getCause() instanceof RuntimeException) {
					if (Configuration.isPDFASInternalCorrectorEnabled()) {
						// use pdfas internal corrector to correct pdf
						LOGGER.debug("Unable to process PDF document. Applying internal corrector and restarting analyzation.");
						// The corrected bytes replace the document in the same analyze parameters,
						// so the retry runs with the same verify mode.
						PdfDataSource correctedPdfDataSource = new InternalCorrector()
								.correctDocument(new PdfDataSourceAdapter(
										dataSource));
						dataSource = new ByteArrayDataSource(
								correctedPdfDataSource.getAsByteArray(),
								"application/pdf");
						analyzeParameters.setDocument(dataSource);
						try {
							analyzeResult = pdfasAPI.analyze(analyzeParameters);
						} catch (PdfAsException e) {
							LOGGER.debug("Unable to process PDF document.");
							// When the retry also fails, the original failure pe is wrapped rather
							// than the retry's exception e.
							throw new MessageOnlyException(
									pe,
									"messages.pdfas.unabletoprocessdocument.title",
									"messages.pdfas.unabletoprocessdocument.infotext",
									"messages.pdfas.unabletoprocessdocument.subtitle",
									"messages.pdfas.unabletoprocessdocument.text");
						}
					} else {
						LOGGER.debug("Unable to process PDF document.");
						throw new MessageOnlyException(
								pe,
								"messages.pdfas.unabletoprocessdocument.title",
								"messages.pdfas.unabletoprocessdocument.infotext",
								"messages.pdfas.unabletoprocessdocument.subtitle",
								"messages.pdfas.unabletoprocessdocument.text");
					}
				} else {
					throw pe;
				}
			}

			// Reports the correction flag from the analysis result itself, which can be set
			// whether or not the internal corrector above was used.
			if (analyzeResult.hasBeenCorrected()) {
				LOGGER.info("Document has automatically been corrected in preparation of verification.");
			}

			List<SignatureInformation> signatures = analyzeResult
					.getSignatures();
			// An empty list ends the run with a not-signed exception, which gets an extra note
			// when the document was corrected.
			if (signatures.isEmpty()) {
				LOGGER.debug("PDF document is not signed.");
				DocumentNotSignedException dnsEx = new DocumentNotSignedException(
						"PDF document not signed.");
				dnsEx.addNoteKey("messages.form.filenotsigned.note.pdfas");
				if (analyzeResult.hasBeenCorrected()) {
					dnsEx.addNoteKey("messages.form.filenotsigned.note.pdfascorrected");
				}
				throw dnsEx;
			}

			// verify document
			VerifyAfterAnalysisParameters vaap = new VerifyAfterAnalysisParameters();
			vaap.setAnalyzeResult(analyzeResult);
			// Hash input data is requested only when "signeddata.source" equals "MOA", ignoring
			// case.
			vaap.setReturnHashInputData("MOA".equalsIgnoreCase(Configuration
					.getPDFASConfiguration("signeddata.source")));
			vaap.setSignatureDevice("moa");
			vaap.setVerificationTime(null);
			LOGGER.trace("Starting PDFAs signature verification.");
			List<VerifyResult> verifyResults = pdfasAPI.verify(vaap)
					.getResults();

			// The evaluation loop runs over the verification results and takes its signature
			// positions from their order, so it relies on one result per extracted signature.
			if (verifyResults.size() != signatures.size()) {
				LOGGER.error("The number of extracted signatures does not match the number of verification results.");
				throw new InternalErrorException(
						"The number of extracted signatures does not match the number of verification results.");
			}

			// evaluate results
			LOGGER.debug("Evaluating pdfas signature verification results.");
			VerifyResult[] vrArray = verifyResults
					.toArray(new VerifyResult[verifyResults.size()]);

			Set<NoSignatureHolder> incrementalUpdates = new HashSet<NoSignatureHolder>(
					analyzeResult.getNoSignatures());

			PDFASSignatureType sigType = PDFASSignatureType.UNDEFINED;
			// MIN_VALUE means no signature is annotated unless an incremental update is found
			// below.
			int maxIncrementalUpdatePosition = Integer.MIN_VALUE;

			for (int i = 0; i < verifyResults.size(); i++) {
				VerifyResult vr = vrArray[i];

				LOGGER.debug("Verify result of signature #" + (i + 1)
						+ ": hashCheck=" + vr.getValueCheckCode().getCode()
						+ ", certCheck=" + vr.getCertificateCheck().getCode()
						+ ", manifestCheck=" + vr.getManifestCheckCode().getCode());

				sigType = updateSignatureType(sigType, vr);

				SignatureVerificationResult svr = new SignatureVerificationResult(
						vr);

				// set verification type
				svr.setTypeOfVerification(VerificationType.PDF);

				// Only signed data whose MIME type is application/pdf gets a generated file name,
				// built from the 1-based signature number and ending in ".pdf".
				if (svr.getSignedData() != null
						&& "application/pdf".equals(svr.getSignedData()
								.getMimeType())) {
					String signedDataFilename = VerificationUtil
							.generateSignedDataFileName(i + 1, svr, userData)
							+ ".pdf";

					svr.setSignedData(new Attachment(signedDataFilename, svr
							.getSignedData()));
				}

				// NoSignatureHolder positions are 1-based, so i+1 asks whether an update follows
				// signature #(i+1); the last hit leaves the 0-based index of the latest such
				// signature. Example: three signatures with updates after #1 and #3 give 2.
				if (incrementalUpdates.contains(new NoSignatureHolder(i + 1))) {
					LOGGER.debug("Incremental update detected after signature #"
							+ (i + 1) + ".");
					maxIncrementalUpdatePosition = i;
				}

				verificationRecord.addSignatureVerificationResult(svr);
			}

			// analyze pdf document for missing signature if necessary
			try (RawPDFReader rawPDFReader = new RawPDFReader((byte[]) candidate)) {

				// If an update follows the last signature and the raw reader's list of signature
				// coverage is not empty, the position drops by one. Continuing the example, 2
				// becomes 1, so only signatures 0 and 1 are annotated. Any exception here is
				// logged and leaves the position unchanged.
				if (incrementalUpdates.contains(new NoSignatureHolder(verifyResults.size())) && !rawPDFReader.getSignatureCoversDoc().isEmpty()) {
					// all but the last signatures are indicated as being
					// affected incremental updates
					maxIncrementalUpdatePosition--;
				}

			} catch (Exception u) {
				LOGGER.debug("Non-critical exception: " + u.getMessage());
			}

			// set annotations for signatures which are affected incremental
			// updates
			Iterator<SignatureVerificationResult> it = verificationRecord
					.getSignatureVerificationResultIterator();
			while (it.hasNext()) {
				SignatureVerificationResult svr = it.next();
				// Every signature whose 0-based index is at or before the last one followed by an
				// update is marked as not covering the whole document; the log adds one to match
				// the 1-based numbering above.
				if (svr.getIndex() <= maxIncrementalUpdatePosition) {
					// add info to signature
					IncrementalUpdateAnnotation iua = new IncrementalUpdateAnnotation();
					iua.setAnnotationKey("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc");
					LOGGER.debug("Setting incremental update annotation for signature #"
							+ (svr.getIndex() + 1) + ".");
					svr.addSignatureAnnotation(iua);
					// set cover whole doc to false
					svr.setSignatureCoversWholeDocument(false);
				}

			}

			// set sigtype
			if (sigType == PDFASSignatureType.TEXTUAL) {
				// The combined type from updateSignatureType picks the file-type label key set on
				// the record.
				LOGGER.debug("All signatures are textual signatures.");
				verificationRecord
						.setFileTypeDetails("#{documentformat.pdfas.textual}");
			} else if (sigType == PDFASSignatureType.BINARY) {
				LOGGER.debug("All signatures are binary signatures.");
				verificationRecord
						.setFileTypeDetails("#{documentformat.pdfas.binary}");
			} else if (sigType == PDFASSignatureType.MIXED) {
				LOGGER.debug("Some signatures are textual some are binary.");
				verificationRecord
						.setFileTypeDetails("#{documentformat.pdfas.mixed}");
			} else {
				// UNDEFINED remains when no result reported "binary" or "textual".
				LOGGER.warn("Signature type could not be determined.");
				verificationRecord
						.setFileTypeDetails("#{documentformat.pdfas.unknown}");
			}

		} catch (PresentableException pe) {
			// Known PDF-AS error codes map to dedicated exceptions: 313 to certificate not found,
			// 316 to modified after signature, 317 to non-binary signatures, 370 to detached
			// signature unsupported, 231 to protected document; any other code becomes a plain
			// VerificationException.
			if (pe.getErrorCode() == 313) {
				throw new PDFCertificateNotFoundException(
						"Signer certificate could not be found.");
			} else if (pe.getErrorCode() == 316) {
				throw new CustomVerifierException(
						pe,
						"errors.exceptions.modifiedaftersignature.pdfas.title",
						"errors.exceptions.modifiedaftersignature.pdfas.infotext",
						"errors.exceptions.modifiedaftersignature.pdfas.subtitle",
						"errors.exceptions.modifiedaftersignature.pdfas.text");
			} else if (pe.getErrorCode() == 317) {
				throw new CustomVerifierException(
						pe,
						"errors.exceptions.pdfcontainsnonbinsigs.title",
						"errors.exceptions.pdfcontainsnonbinsigs.infotext",
						"errors.exceptions.pdfcontainsnonbinsigs.subtitle",
						"errors.exceptions.pdfcontainsnonbinsigs.text");
			} else if (pe.getErrorCode() == 370) {
				throw new CustomVerifierException(
						pe,
						"errors.exceptions.detachedsignaturenotsupported.title",
						"errors.exceptions.detachedsignaturenotsupported.infotext",
						"errors.exceptions.detachedsignaturenotsupported.subtitle",
						"errors.exceptions.detachedsignaturenotsupported.text");
			} else if (pe.getErrorCode() == 231) {
				throw new MessageOnlyException(pe,
						"messages.protecteddocument.title",
						"messages.protecteddocument.infotext",
						"messages.protecteddocument.subtitle",
						"messages.protecteddocument.text");
			} else {
				throw new VerificationException(pe);
			}
		} catch (PdfAsException e) {
			// Other PDF-AS failures, including those rethrown from the analysis step, are wrapped
			// without a message mapping.
			throw new VerificationException(e);
		}

		LOGGER.debug("Result of PDF-AS verification: "
				+ verificationRecord.toString(true));

		return verificationRecord;

	}

	/**
	 * Folds one result into the running type: the first binary or textual result sets it, and the
	 * other kind later turns it into MIXED. For example, binary then textual gives BINARY and then
	 * MIXED. Any other type string leaves it unchanged.
	 */
	private PDFASSignatureType updateSignatureType(PDFASSignatureType sigType,
			VerifyResult vr) {
		if ("binary".equals(vr.getSignatureType())) {
			if (sigType == PDFASSignatureType.UNDEFINED) {
				sigType = PDFASSignatureType.BINARY;
			} else if (sigType == PDFASSignatureType.TEXTUAL) {
				sigType = PDFASSignatureType.MIXED;
			}
		}
		if ("textual".equals(vr.getSignatureType())) {
			if (sigType == PDFASSignatureType.UNDEFINED) {
				sigType = PDFASSignatureType.TEXTUAL;
			} else if (sigType == PDFASSignatureType.BINARY) {
				sigType = PDFASSignatureType.MIXED;
			}
		}
		return sigType;
	}

	/**
	 * {@inheritDoc VerifyClient#verify(Object candidate, List detachedData,
	 * Map userData)}
	 */
	@Override
	public VerificationRecord verify(Object candidate, List<byte[]> detachedData, Map<String, Object> userData) throws VerificationException {
		// Detached data is never accepted by this client; every call throws.
		throw new VerificationException("Detached signatures of this type are not supported yet");
	}

}
