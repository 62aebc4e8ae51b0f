/*
 * Serves a SOAP verification request by rejecting bad requests, finding the document format,
 * verifying its signatures and returning a signed report element. verifyDocument first checks the
 * request in a fixed order: document present, no trust profile, PDF report allowed by
 * configuration, language, then protocol version. The first rule broken throws a
 * VerificationServiceException with a localized title, error code and detail. It then initializes
 * Configuration, passes the bytes to IdentificationService and VerificationService, and gives the
 * VerificationRecord to the shared VerificationReport instance, which builds and signs the
 * response, optionally with a PDF protocol attached. Exceptions of the caught types are mapped to
 * VerificationServiceException with text in the request's language.
 */
package at.asit.verifysignaturetool.webservice;

import at.asit.formatdetection.FormatDetector;
import at.asit.formatdetection.impl.UnknownFormatDetector;
import at.asit.verifysignaturetool.CustomVerifierException;
import at.asit.verifysignaturetool.DetachedSignatureNotSupportedVerificationException;
import at.asit.verifysignaturetool.DocumentNotSignedException;
import at.asit.verifysignaturetool.IdentificationException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.service.IdentificationService;
import at.asit.verifysignaturetool.service.VerificationService;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.client.VerifierNotConfiguredException;
import at.asit.verifysignaturetool.webapp.struts2.action.FileDownloadAction;
import at.asit.verifysignaturetool.webservice.binding.VerificationFault;
import at.asit.verifysignaturetool.webservice.binding.VerificationReportType;
import at.asit.verifysignaturetool.webservice.binding.VerifyDocumentRequest;
import at.asit.verifysignaturetool.webservice.binding.VerifyDocumentResponse;
import at.asit.verifysignaturetool.webservice.exceptions.VerificationServiceException;
import at.asit.verifysignaturetool.webservice.utils.Constants;
import at.iaik.commons.jconfig.JConfigDefaultConfigurationException;
import at.iaik.commons.util.MiscUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.axiom.om.OMElement;
import org.apache.log4j.Logger;

/**
 * Implementation of the VerificationServiceInterface for the VerifySignatureTool
 * webservice. This class is responsible for creating the AXIOM objects: 
 * {@link VerifyDocumentResponse}
 */
public class VerificationServiceHandler implements VerificationServiceInterface {

	/**
	 * The Constant LOG_HEADER.
	 */
	public static final String LOG_HEADER = "SOAP-WEBSERVICE: ";

	/**
	 * The Logger.
	 */
	private static final Logger log = Logger
	    .getLogger(VerificationServiceHandler.class);

	/**
	 * Verification report class.
	 */
	private VerificationReport reporter = new VerificationReport();

	/** The allowed verification-protocol versions. */
	private HashSet<Integer> allowedVersions = new HashSet<Integer>(
	    Arrays.asList(1, 2, 3));

	/**
	 * Verifies a document passed in within the {@link VerifyDocumentRequest}.
	 * 
	 * @param request
	 *          VerifyDocumentRequest
	 * @return the signed VerifyDocumentResponse as AXIOM element.
	 * @throws VerificationFault
	 *           the verification fault
	 * @see VerifyDocumentResponse
	 */
	@Override
	public OMElement verifyDocument(VerifyDocumentRequest request)
	    throws VerificationFault {
		// The response is filled step by step: the version here, then the report and an optional
		// PDF, and it is signed only at the end.
		VerifyDocumentResponse response = new VerifyDocumentResponse();
		log.info(LOG_HEADER + "Receive a verifyDocumentRequest with FileId="
		    + request.getFileID());
		// Raw bytes of the signed document; an empty array is rejected below before any
		// configuration or identification work.
		byte[] document = request.getDocument();
		// Detached content belonging to the signature; its size decides which
		// VerificationService.verify overload is used further down.
		List<byte[]> externalDocuments = request.getExternalDocuments();

		// Request Language (Fehlermeldungen "Bad Request" )
		log.debug(LOG_HEADER + "verifyDocumentRequest with FileId="
		    + request.getFileID() + " contains externalDocuments:"
		    + externalDocuments.size());
		// The language is resolved before it is validated, so even the rejection of an unsupported
		// language is worded with this resolved value.
		Constants.LANGUAGE language = Constants.getLanguage(request.getLanguage());

		// Request Document
		if (MiscUtil.isEmpty(document)) {
			log.warn(LOG_HEADER + "No document found.");
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_REQUEST_TITLE.getMessage(language),
			    Constants.MESSAGES.EXCEPTION_REQUEST_NODOCUMENT_DETAIL
			        .getErrorCode(),
			    Constants.MESSAGES.EXCEPTION_REQUEST_NODOCUMENT_DETAIL
			        .getMessage(language));
		}

		// Request TrustProfile
		if (MiscUtil.isNotEmpty(request.getTrustProfileID())) {
			// Any non-empty trust profile ID causes a rejection; the value is logged first so the
			// rejected request can be traced.
			log.info(LOG_HEADER + "verifyDocumentRequest with TrustProfileID: "
			    + request.getTrustProfileID());
			// Exception trustProfile in Request was found,
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_REQUEST_TITLE.getMessage(language),
			    Constants.MESSAGES.EXCEPTION_REQUEST_TRUSTPROFILE.getErrorCode(),
			    Constants.MESSAGES.EXCEPTION_REQUEST_TRUSTPROFILE.getMessage(language));
		}

		// Request PDF Reports
		if ((request.isRequestPDFReport() != null)
		    && request.isRequestPDFReport()
		    && !Boolean.parseBoolean(Configuration
		        .getWebServiceReportConfiguration("pdfreport.enabled"))) {
			// Reached only when the client asks for a PDF report and the setting pdfreport.enabled
			// does not parse to true. Boolean.parseBoolean returns false for null or for any text
			// other than "true" in any case, so a missing setting also rejects the request. A null
			// or false flag skips this check.
			log.info(LOG_HEADER + "verifyDocumentRequest with isRequestPDFReport: "
			    + request.isRequestPDFReport());
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_REQUEST_TITLE.getMessage(language),
			    Constants.MESSAGES.EXCEPTION_REQUEST_PDFReport.getErrorCode(),
			    Constants.MESSAGES.EXCEPTION_REQUEST_PDFReport.getMessage(language));
		}

		// Request language
		if (request.getLanguage() != null) {
			String supportedLanguage = Configuration.getWebServiceReportConfiguration(
			    "supported.language").toLowerCase();
			// Both conditions must hold: the configured supported.language text contains the
			// lowercased code as a substring, and the code is de or en ignoring case. With a
			// setting of "de,en", "EN" passes, while "fr" fails the second test even if it is
			// listed.
			if (!supportedLanguage.contains(request.getLanguage().toLowerCase())
			    || !(request.getLanguage().equalsIgnoreCase("de") || request
			        .getLanguage().equalsIgnoreCase("en"))) {
				log.info(LOG_HEADER + "verifyDocumentRequest with getLanguage: "
				    + request.getLanguage());
				throw new VerificationServiceException(
				    Constants.MESSAGES.EXCEPTION_REQUEST_LANGUAGE.getMessage(language),
				    Constants.MESSAGES.EXCEPTION_REQUEST_LANGUAGE.getErrorCode(),
				    Constants.MESSAGES.EXCEPTION_REQUEST_LANGUAGE.getMessage(language));
			}
		}

		// Request version
		if ((request.getVersion() != null)
		    && !allowedVersions.contains(request.getVersion())) {
			log.info(LOG_HEADER + "verifyDocumentRequest with getVersion: "
			    + request.getVersion());
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_REQUEST_VERSION.getMessage(language),
			    Constants.MESSAGES.EXCEPTION_REQUEST_VERSION.getErrorCode(),
			    Constants.MESSAGES.EXCEPTION_REQUEST_VERSION.getMessage(language));
		}

		// A null version leaves the response version unset, and the report step then falls back to
		// 1. Values reaching the switch are already limited to 1, 2 or 3 by allowedVersions.
		if (request.getVersion() != null) {
			switch (request.getVersion()) {
				case 1 :
					response.setVersion(1);
					break;

				case 2 :
					response.setVersion(2);
					break;

				case 3 :
					response.setVersion(3);
					break;

				default :
					response.setVersion(1);
			}
		}

		// From here on the services can throw checked exceptions; the catch blocks below turn each
		// caught type into a localized VerificationServiceException.
		try {
			/*
			 * Initialize if not already done.
			 */
			Configuration.init();
			/*
			 * Use the IdentificationModule to identify the type of the document.
			 * Exceptions can be thrown by this method.
			 */
			FormatDetector docType = IdentificationService.identify(document);
			/*
			 * Check if file type is recognized
			 */
			if (docType instanceof UnknownFormatDetector) {
				// An UnknownFormatDetector result means no format matched the bytes, so the
				// request fails with the file-type-not-supported error before any verification is
				// tried.
				log
				    .warn(LOG_HEADER
				        + "File type not recognized. Unable to start appropriate verificator.");
				throw new VerificationServiceException(
				    Constants.MESSAGES.EXCEPTION_VERIFICATION_TITLE.getMessage(language),
				    Constants
				        .getErrorInfo(
				            "messages_form_filetypenotsupported")
				        .getErrorCode(),
				    Constants
				        .getErrorInfo("messages_form_filetypenotsupported")
				        .getMessage(language));
			}
			/*
			 * Check if file is signed
			 */
			if (!docType.isSigned()) {
				// Unsigned files are rejected with the same message key as the
				// DocumentNotSignedException handler below, so both paths give the client the same
				// code.
				log.warn(LOG_HEADER + "Unable to verify unsigned file.");
				throw new VerificationServiceException(
				    Constants.MESSAGES.EXCEPTION_VERIFICATION_TITLE.getMessage(language),
				    Constants.getErrorInfo("messages_form_filenotsigned")
				        .getErrorCode(), Constants
				        .getErrorInfo("messages_form_filenotsigned")
				        .getMessage(language));
			}

			/*
			 * Use the verification module to verify the signatures, together with
			 * the external documents if any were passed in.
			 */
			VerificationRecord vRecord = null;
			// Without external documents, the file ID is passed as parameter fileName. With them,
			// the overload that takes the list is called and no file name parameter is passed.
			if (externalDocuments.size() == 0) {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("fileName", request.getFileID());
				vRecord = VerificationService.verify(document, docType, param);
			} else {
				vRecord = VerificationService.verify(document, externalDocuments,
				    docType);
			}
			// Set file name
			if (!MiscUtil.isEmpty(request.getFileID())) {
				// The record's file name comes from the file ID, or "-" when the ID is empty, so
				// the report shows a placeholder rather than a blank name.
				vRecord.setFileName(request.getFileID());
			} else {
				vRecord.setFileName("-");
			}
			/*
			 * Hand the verification-report to the report package to create an
			 * XML-Response.
			 */
			// Set Verification Protocol Version, default V1
			int version = 1;
			// Mirrors the response version, so a request without a version yields a version 1
			// report.
			if (response.getVersion() != null) {
				version = response.getVersion();
			}
			// The report is built from the record, the resolved language, the original request and
			// the chosen version. A later PDF failure throws, and this response is then never
			// returned.
			VerificationReportType verificationreporttype = reporter
			    .createVerifcationReport(vRecord, language, request, version);

			response.setVerificationReport(verificationreporttype);

			// Generate PDF Report
			if ((request.isRequestPDFReport() != null)
			    && request.isRequestPDFReport()) {
				// Reached only after the earlier configuration check passed. The protocol is
				// generated in German for language DE and in English for any other language.
				FileDownloadAction fileDownloadAction = new FileDownloadAction();
				try {
					/*
					 * Generate the PDF protocol in the request language and hand it
					 * to the PDFDocument-Attribute.
					 */
					if (language.equals(Constants.LANGUAGE.DE)) {
						response.setPDFDocument(fileDownloadAction.generateProtocol(vRecord,
						    Locale.GERMAN));
					} else {
						response.setPDFDocument(fileDownloadAction.generateProtocol(vRecord,
						    Locale.ENGLISH));
					}
				} catch (Exception e) {
					// Any failure while generating the PDF becomes an internal-error fault; the
					// cause is logged but is not attached to the thrown exception.
					log.error(LOG_HEADER + "Error during PDF report generation: ", e);
					throw new VerificationServiceException(
					    Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),
					    Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
					        .getErrorCode(),
					    Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
					        .getMessage(language));
				}
			}
			/* Sign the response and convert it to an AXIOM-Element */
			OMElement signed_response = reporter
			    .signVerificationReport(response, language);
			/*
			 * Hand the response (Element) to the framework (wrapped by the
			 * SOAPEnvelope).
			 */
			log
			    .info(LOG_HEADER + "Send the verificationreport for FileId="
			        + request.getFileID());
			// This is the only normal exit; every other path leaves by exception.
			return signed_response;
		} catch (CustomVerifierException e) {
			// Verifier-specific errors carry a message key, which Constants.substituteExceptionKey
			// maps to an error-info key that gives both the code and the localized text. Unlike
			// the other handlers, this one passes the original exception on as the cause.
			log.debug(LOG_HEADER, e);
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_VERIFICATION_TITLE.getMessage(language),
			    e,
			    Constants.getErrorInfo(
			        Constants.substituteExceptionKey(e.getMessageKey()))
			        .getErrorCode(),
			    Constants.getErrorInfo(
			        Constants.substituteExceptionKey(e.getMessageKey())).getMessage(
			        language));
		} catch (IdentificationException e) {
			// Identification failures reach the client only as a generic internal error; the
			// detail stays in the log.
			log.error(LOG_HEADER + "Error during identification operation: ", e);
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),
			    Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
			        .getErrorCode(), Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
			        .getMessage(language));
		} catch (DocumentNotSignedException e) {
			// Logged at debug level without the stack trace; the client gets the same
			// file-not-signed code as the isSigned check above.
			log.debug(LOG_HEADER + "Unable to verify unsigned file.");
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_VERIFICATION_TITLE.getMessage(language),
			    Constants.getErrorInfo("messages_form_filenotsigned").getErrorCode(),
			    Constants.getErrorInfo("messages_form_filenotsigned").getMessage(
			        language));
		} catch (VerifierNotConfiguredException e) {
			// No verifier is configured for the detected format, so the client gets the
			// verifier-not-configured code while the stack trace is logged.
			log.error(LOG_HEADER + "No verifier configured for file type. ", e);
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),
			    Constants.getErrorInfo("messages_form_verifiernotconfigured")
			        .getErrorCode(), Constants
			        .getErrorInfo("messages_form_verifiernotconfigured").getMessage(
			            language));
		} catch (JConfigDefaultConfigurationException e) {
			// Configuration errors become a generic internal error, and the detail is kept only in
			// the log.
			log.error(LOG_HEADER + "Error in configuration: ", e);
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),
			    Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
			        .getErrorCode(), Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
			        .getMessage(language));
		} catch (DetachedSignatureNotSupportedVerificationException e) {
			// Detached signatures that this format cannot verify get their own error code, instead
			// of the generic internal error used for other VerificationException cases.
			log
			    .error(
			        LOG_HEADER
			            + "Error during verification operation, detached signatures of this type are not supported: ",
			        e);
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),
			    Constants.MESSAGES.errors_exceptions_detachedSignatureofthistypenotsupported
			        .getErrorCode(),
			    Constants.MESSAGES.errors_exceptions_detachedSignatureofthistypenotsupported
			        .getMessage(language));
		} catch (VerificationException e) {
			log.error(LOG_HEADER + "Error during verification operation: ", e);
			// The exception message is searched for the text asic.0017. If it is found, the client
			// gets the same-file-twice result under the verification title rather than the generic
			// internal error.
			if(e.getMessage().contains("asic.0017")){
				throw new VerificationServiceException(
					    Constants.MESSAGES.EXCEPTION_VERIFICATION_TITLE.getMessage(language),
					    Constants.MESSAGES.verification_result_asic_same_file_twice.getErrorCode(),
					    Constants.MESSAGES.verification_result_asic_same_file_twice.getMessage(language));
			}
			// Every other verification failure falls back to a generic internal error under the
			// operation title.
			throw new VerificationServiceException(
			    Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),
			    Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
			        .getErrorCode(), Constants.MESSAGES.EXCEPTION_OPERATION_INTERNAL_ERROR
			        .getMessage(language));
		}
	}

}
