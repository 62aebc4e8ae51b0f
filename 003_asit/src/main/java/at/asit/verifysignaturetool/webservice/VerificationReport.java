/*
 * Builds the SOAP verification report for one checked document and signs the serialized response.
 * createVerifcationReport turns each signature result of a VerificationRecord into a
 * SignatureInfoType with numeric check codes, localized texts looked up through getResource,
 * annotations and, as the version argument rises, extra fields. signVerificationReport marshals a
 * finished response with JAXB into a DOM, has MOASigningClient sign it with a new
 * MOASSProfileImpl, and converts the signed element to an Axiom OMElement. Both public methods log
 * any failure and rethrow it as a VerificationServiceException carrying localized title, code and
 * message. The only shared state is the static logger.
 */
package at.asit.verifysignaturetool.webservice;

import asit.common.Utils;

import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.VerificationType;
import at.asit.verifysignaturetool.webservice.binding.AnnotationsType;
import at.asit.verifysignaturetool.webservice.binding.CheckResultType;
import at.asit.verifysignaturetool.webservice.binding.ContentExLocRefBaseType;
import at.asit.verifysignaturetool.webservice.binding.FileInfoType;
import at.asit.verifysignaturetool.webservice.binding.ManifestCheckType;
import at.asit.verifysignaturetool.webservice.binding.SignatureInfoType;
import at.asit.verifysignaturetool.webservice.binding.TSLInformationType;
import at.asit.verifysignaturetool.webservice.binding.VerificationReportType;
import at.asit.verifysignaturetool.webservice.binding.VerifyDocumentRequest;
import at.asit.verifysignaturetool.webservice.binding.VerifyDocumentResponse;
import at.asit.verifysignaturetool.webservice.exceptions.VerificationServiceException;
import at.asit.verifysignaturetool.webservice.utils.Constants;
import at.asit.verifysignaturetool.webservice.utils.MOASSProfileImpl;
import at.asit.verifysignaturetool.webservice.utils.MOASigningClient;
import at.iaik.commons.data.AnnotationEntry;
import at.iaik.commons.data.DataPackage;
import at.iaik.commons.moa.profile.MOASSProfile;
import at.iaik.commons.util.DateTimeUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.XMLUtil;

import java.math.BigInteger;
import java.util.Iterator;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.axiom.om.OMElement;
import org.apache.axis2.util.XMLUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VerificationReport {

    private static final Logger log = Logger.getLogger(VerificationReport.class);

	public VerificationReport()
	{
		
	}
	
	/**
	 * The version argument gates the output. Below 2 only the first signed data package is added.
	 * From 2 on, all packages are added, along with signed files, signature type, TSL data, issuer
	 * country code and the qualified-source annotation. From 3 on, byte range, algorithm and the
	 * full-PDF flag are added, plus the verification time if requested. Any exception inside
	 * becomes one report-generation VerificationServiceException.
	 */
	public VerificationReportType createVerifcationReport(VerificationRecord vrecord, Constants.LANGUAGE language, VerifyDocumentRequest request, int version) throws VerificationServiceException 
	{
		try
		{
			// The file ID is copied only when non-empty, so an empty ID leaves the element unset
			// rather than blank.
			String fileid = request.getFileID();
			
			log.info("SOAP-WEBSERVICE: Create verification report.");
			
			VerificationReportType report = new VerificationReportType();
			FileInfoType fileinfo = new FileInfoType();
			// set file id
			if (MiscUtil.isNotEmpty(fileid))
				fileinfo.setFileID(fileid);
			// set file hash
			fileinfo.setFileHash(vrecord.getFileHash());
			// set file type
			fileinfo.setFileType(vrecord.getFileType().getId());
			report.setFileInfo(fileinfo);
			
			// iterate through the signature information's
			int numberofsignatures = vrecord.getNumberOfSignatures();
	        Iterator<SignatureVerificationResult> it = vrecord.getSignatureVerificationResultIterator();
	        
	        // The loop trusts getNumberOfSignatures: it calls next() that many times without
	        // hasNext(), so a shorter iterator throws NoSuchElementException, which the catch
	        // below turns into the service exception.
	        for (int i = 0; i < numberofsignatures; i++) 
	        {
	        	SignatureVerificationResult result = it.next();
	            
	            	SignatureInfoType signaturinfo = new SignatureInfoType();
					// set signer name
					signaturinfo.setSignerName(result.getSubjectName().getName()); 
					// The lowercased enum name becomes part of the message key; for
					// VerificationType.XML and signature code 0, getResource looks up
					// "verification_result_label_checks_xml_signature_code0".
					String typePrefix = result.getTypeOfVerification().name().toLowerCase();
					
					CheckResultType sigcheck = new CheckResultType();
					// signatureCheck 
					sigcheck.setCode(BigInteger.valueOf(result.getSignatureCheckCode()));
					sigcheck.setInfo(getResource("signature", typePrefix, result.getSignatureCheckCode()).getMessage(language));
					signaturinfo.setSignatureCheck(sigcheck);
					
					// certificateCheck 
					CheckResultType certcheck = new CheckResultType();
					certcheck.setCode(BigInteger.valueOf(result.getCertificateCheckCode()));
					certcheck.setInfo(getResource("certificate", typePrefix, result.getCertificateCheckCode()).getMessage(language));
					signaturinfo.setCertificateCheck(certcheck);
					
					// The flag is a Boolean; the null test avoids an unboxing NullPointerException
					// and treats a missing flag as false.
					if ((request.isRequestSignerCertifcate()!=null) && (request.isRequestSignerCertifcate()))
						// send signer certificate as byte array (in signature information structure)
						signaturinfo.setSignerCertificate(result.getCertificate().getEncoded());
					
					// manifest checks are only set for XML signatures
					ManifestCheckType manifestchecktype = new ManifestCheckType();
					if (result.getTypeOfVerification() == VerificationType.XML) {
						
						// manifestCheck 
						CheckResultType manicheck = new CheckResultType();
						manicheck.setCode(BigInteger.valueOf(result.getManifestCheckCode()));
						manicheck.setInfo(getResource("manifest", null, result.getManifestCheckCode()).getMessage(language));
						manifestchecktype.setManifest(manicheck);
						
						// XMLDsigmanifestCheck
						if (result.getXmldsigManifestCheckCode()!=-1) {
							CheckResultType xml_manicheck = new CheckResultType();
							xml_manicheck.setCode(BigInteger.valueOf(result.getXmldsigManifestCheckCode()));
							xml_manicheck.setInfo(getResource("manifest_XMLDSIG", null, result.getXmldsigManifestCheckCode()).getMessage(language));
							manifestchecktype.setXMLDsigManifest(xml_manicheck);
						}
						
					}
					signaturinfo.setManifestCheck(manifestchecktype);

	            	// Signed data is copied only when at least one package exists; a null or empty
	            	// list adds no input data.
	            	if (result.getSignedDataArray() != null && result.getSignedDataArray().size() > 0) {

						if (version>=2) {
							//set signature data
							for (DataPackage dataPackage : result.getSignedDataArray()) {
								ContentExLocRefBaseType signeddatatype = new ContentExLocRefBaseType();
								signeddatatype.setFileType(dataPackage.getMimeType());
								signeddatatype.setBase64Content(dataPackage.getData());

								signaturinfo.getInputData().add(signeddatatype);
							}
						} else {
							//set signature data
							DataPackage dataPackage = result.getSignedDataArray().get(0);
							if (dataPackage != null) {
								ContentExLocRefBaseType signeddatatype = new ContentExLocRefBaseType();
								signeddatatype.setFileType(dataPackage.getMimeType());
								signeddatatype.setBase64Content(dataPackage.getData());

								signaturinfo.getInputData().add(signeddatatype);
							}
						}
	            	}
					// annotations
					AnnotationsType annotation = new AnnotationsType();

					// An entry with a key gets localized text and the code stored with that
					// message; an entry without a key keeps its raw text under code -1. The key
					// goes through Constants.substituteExceptionKey first, and getResource uses it
					// as the whole lookup key.
					Iterator<AnnotationEntry> annot_it = result.getSignatureAnnotations().iterator();
					while (annot_it.hasNext())
					{
						AnnotationEntry entry = annot_it.next();
						if (MiscUtil.isNotEmpty(entry.getAnnotationKey())) 
						{
							CheckResultType annot_entry = new CheckResultType();
							annot_entry.setInfo(getResource("annotation", Constants.substituteExceptionKey(entry.getAnnotationKey()), 0).getMessage(language));
							annot_entry.setCode(BigInteger.valueOf(getResource("annotation", Constants.substituteExceptionKey(entry.getAnnotationKey()), 0).getErrorCode()));
							annotation.getAnnotation().add(annot_entry);
						}
						else 
						{
							CheckResultType annot_entry = new CheckResultType();
							annot_entry.setInfo(entry.getAnnotationText());
							annot_entry.setCode(BigInteger.valueOf(-1));
							annotation.getAnnotation().add(annot_entry);
						}
					}
					
					// Fields from here on exist only from version 2 of the response format.
					if (version>=2) {
	                	if ((result.getSignedFiles() != null) && (result.getSignedFiles().size()>0))
	                		signaturinfo.getSignedFile().addAll(result.getSignedFiles());
	                	
	                	// signature-type
						if ((result.getSignatureType() != null) && (result.getSignatureType().length()>0))
	                		signaturinfo.setSignatureType(Constants.getResource(language, result.getSignatureType()));
						
						// TSL Info
						TSLInformationType tSLInformationType = new TSLInformationType();
						if (result.getTslIssuerCountryCode()!=null)
							tSLInformationType.setTSLIssuerCountryCode(result.getTslIssuerCountryCode());
						if (result.getServiceTypeIdentifier()!=null)
							tSLInformationType.setServiceTypeIdentifier(result.getServiceTypeIdentifier());
						if (result.getServiceTypeStatus()!=null)
							tSLInformationType.setServiceTypeStatus(result.getServiceTypeStatus());
						if ((result.getQualifiers()!=null) && (result.getQualifiers().size()>0))
							tSLInformationType.getQualifier().addAll(result.getQualifiers());
						if ((result.getAdditionalServiceInformation()!=null) && (result.getAdditionalServiceInformation().size()>0))
							tSLInformationType.getAdditionalServiceInformation().addAll(result.getAdditionalServiceInformation());
						
						// TSL information is attached only when at least one of its fields was
						// filled, so a result without TSL data omits the element.
						if (!this.isEmpty(tSLInformationType)) {
							signaturinfo.setTSLInformation(tSLInformationType);
						}
						
						// Issuer Country Code
						if (result.getIssuerCountryCode()!=null)
							signaturinfo.setIssuerCountryCode(result.getIssuerCountryCode());

						// Content authentic source: Certificate or TSL
						if (result.getQualifiedSource()!=null){
							CheckResultType annot_entry = new CheckResultType();
							// The source is matched case-insensitively, so "TSL" and "tsl" both
							// map to the TSL message; any other value is only logged and adds no
							// annotation.
							switch(result.getQualifiedSource().toLowerCase())
							{
								
								case "tsl":
									annot_entry.setInfo(Constants.MESSAGES.verification_result_label_certificate_quality_qualified_src_TSL.getMessage(language));
									annot_entry.setCode(BigInteger.valueOf(Constants.MESSAGES.verification_result_label_certificate_quality_qualified_src_TSL.getErrorCode()));
									annotation.getAnnotation().add(annot_entry);
									break;
								case "certificate":
									annot_entry.setInfo(Constants.MESSAGES.verification_result_label_certificate_quality_qualified_src_cert.getMessage(language));
									annot_entry.setCode(BigInteger.valueOf(Constants.MESSAGES.verification_result_label_certificate_quality_qualified_src_cert.getErrorCode()));
									annotation.getAnnotation().add(annot_entry);
									break;
									
								default:
									log.warn("Unknown getQualifiedSource():" + result.getQualifiedSource());
									break;
							}
						}
						
					}

					// Certificate quality
					CheckResultType annot_entry = new CheckResultType();

					// The quality annotation is added for every signature, after the result's own
					// annotations and the qualified-source entry, which fixes their order in the
					// list.
					if (result.isQualifiedCertificate()) {
						annot_entry.setInfo(Constants.MESSAGES.verification_result_label_certificate_quality_qualified.getMessage(language));
						annot_entry.setCode(BigInteger.valueOf(Constants.MESSAGES.verification_result_label_certificate_quality_qualified.getErrorCode()));
					} else  {
						annot_entry.setInfo(Constants.MESSAGES.verification_result_label_certificate_quality_notqualified.getMessage(language));
						annot_entry.setCode(BigInteger.valueOf(Constants.MESSAGES.verification_result_label_certificate_quality_notqualified.getErrorCode()));
					}
					annotation.getAnnotation().add(annot_entry);

					// secure signature creation device
					annot_entry = new CheckResultType();
					// This annotation appears whenever the result reports any non-null device
					// value; nothing is added when it is null.
					if (result.getSecureSignatureCreationDevice()!=null)
					{
						annot_entry.setInfo(Constants.MESSAGES.verification_result_label_secure_signature_creation_device.getMessage(language));
						annot_entry.setCode(BigInteger.valueOf(Constants.MESSAGES.verification_result_label_secure_signature_creation_device.getErrorCode()));
						annotation.getAnnotation().add(annot_entry);
					}
					signaturinfo.setAnnotations(annotation);

					// version 3 options
					if (version>=3){

						if (result.getByteRangeCovered()!="")
							signaturinfo.setByteRangeCovered(result.getByteRangeCovered());

						if (result.getSignatureAlgorithm()!="")
							signaturinfo.setSignatureAlgorithm(result.getSignatureAlgorithm());

						if (result.getSignatureAlgorithm()!="")
							signaturinfo.setSignatureCoversFullPDF(result.isSignatureCoversWholeDocument());
					}

				// Verification time is the signature date formatted as a UTC string. It is set
				// only for version 3 or later and when the request's Boolean flag is present and
				// true.
				if (version>=3 && (request.isRequestVerificationTime()!=null && request.isRequestVerificationTime() )) 
				{
					signaturinfo.setVerificationTime(DateTimeUtil.formatUTCDateTimeString(result.getSignatureDate()));
				}

	            // Signature entries keep the order in which the record's iterator returns them.
	            report.getSignatureInfo().add(signaturinfo);
	            
	        }
	        return report;
		}
		catch(Exception e)
		{
			// One catch covers everything: null fields, missing message keys and iterator errors
			// all become the generate-response error code.
			log.warn("SOAP-WEBSERVICE: Error during report generation.",e);
            throw new VerificationServiceException(Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language), e, Constants.MESSAGES.EXCEPTION_OPERATION_GENERATE_RESPONSE.getErrorCode(), Constants.MESSAGES.EXCEPTION_OPERATION_GENERATE_RESPONSE.getMessage(language));
		}
	}

	/**
	 * Counts as empty only when both lists are null or empty and all three scalar fields are null.
	 */
	private boolean isEmpty(TSLInformationType tsl) {
		return ( ( tsl.getAdditionalServiceInformation()==null || tsl.getAdditionalServiceInformation().isEmpty() ) &&
				( tsl.getQualifier()==null || tsl.getQualifier().isEmpty()) &&
				tsl.getServiceTypeIdentifier() == null && tsl.getServiceTypeStatus() == null && tsl.getTSLIssuerCountryCode() == null);
	}
	
	/**
	 * Expects a fully built response, typically holding a report from createVerifcationReport. The
	 * signed element it returns, not the input object, is what a caller can send as the SOAP body.
	 */
	public OMElement signVerificationReport(VerifyDocumentResponse report, Constants.LANGUAGE language) throws VerificationServiceException 
	{
		try
		{
			log.info("SOAP-WEBSERVICE: Sign verification report.");
			
			// Transform to XML
			JAXBContext context = JAXBContext.newInstance("at.asit.verifysignaturetool.webservice.binding");
			Marshaller marshaller = context.createMarshaller();
			DocumentBuilderFactory dbf = Utils.getDocumentBuilderFactory();

			// The DOM must be namespace-aware so the marshalled elements keep their namespace URIs
			// before the document is passed on for signing.
			dbf.setNamespaceAware(true);
		    DocumentBuilder db = dbf.newDocumentBuilder();
	        Document doc = db.newDocument();
	        marshaller.setProperty("jaxb.encoding", "UTF-8");
	        marshaller.marshal(report, doc);

	        // The whole unsigned document is serialized for the debug log, before signing.
	        log.debug("SOAP-WEBSERVICE: UnSigned response: " + XMLUtil.toString(doc));
	        
			// Global Config - Profile
			MOASSProfile moassprofile = new MOASSProfileImpl(); 
			
			// Service Response Signing
			Element sign_doc = MOASigningClient.signDocumentByMOA(doc, moassprofile);
			
			log.debug("SOAP-WEBSERVICE: Signed response: " + XMLUtil.toString(sign_doc));
							
			// Axis2 works with Axiom trees, so the signed DOM element is converted before it is
			// returned.
			return XMLUtils.toOM(sign_doc);
		}
		catch(ParserConfigurationException e)
		{
            log.error("SOAP-WEBSERVICE: ",e);
            // Parser configuration failures report the sign-response code and message, like the
            // other two catch blocks.
            throw new VerificationServiceException(Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),e, Constants.MESSAGES.EXCEPTION_OPERATION_SIGN_RESPONSE.getErrorCode(), Constants.MESSAGES.EXCEPTION_OPERATION_SIGN_RESPONSE.getMessage(language));
		}
		catch(JAXBException e)
		{
            log.error("SOAP-WEBSERVICE: ",e);
            // JAXB marshalling failures also map to the sign-response code, so callers cannot tell
            // them apart from signing errors.
            throw new VerificationServiceException(Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),e, Constants.MESSAGES.EXCEPTION_OPERATION_SIGN_RESPONSE.getErrorCode(), Constants.MESSAGES.EXCEPTION_OPERATION_SIGN_RESPONSE.getMessage(language));
		}
		catch(Exception e)
		{
			log.error("SOAP-WEBSERVICE: ",e);
            // Any other failure, including one from MOASigningClient, ends up here with the same
            // sign-response code.
            throw new VerificationServiceException(Constants.MESSAGES.EXCEPTION_OPERATION_TITLE.getMessage(language),e, Constants.MESSAGES.EXCEPTION_OPERATION_SIGN_RESPONSE.getErrorCode(), Constants.MESSAGES.EXCEPTION_OPERATION_SIGN_RESPONSE.getMessage(language));			
		}
	}
	
	/**
	 * Builds a message key from the check type, prefix and code, then resolves it through
	 * Constants.getErrorInfo. For example ("certificate", "xml", 1) yields
	 * "verification_result_label_checks_xml_certificate_code1". An unrecognized type falls through
	 * to the NO_INFO key.
	 */
	private Constants.MESSAGES getResource(String type, String prefix, int errorcode)
	{
		if ("signature".equals(type)) 
			return Constants.getErrorInfo("verification_result_label_checks_"+prefix+"_signature_code"+errorcode);
		if ("certificate".equals(type))
			return Constants.getErrorInfo("verification_result_label_checks_"+prefix+"_certificate_code"+errorcode);
		if ("manifest".equals(type)) {
			// A manifest code of -1 would produce "code-1", so it is mapped to the "_code_1" key
			// instead.
			if (errorcode!=-1)
				return Constants.getErrorInfo("verification_result_label_checks_signaturemanifest_code"+errorcode);
			else return Constants.getErrorInfo("verification_result_label_checks_signaturemanifest_code_1");
		}
		if ("manifest_XMLDSIG".equals(type))
			return Constants.getErrorInfo("verification_result_label_checks_xmldsigmanifest_code"+errorcode);
		// For annotations the errorcode argument is ignored and the prefix is used as the complete
		// key.
		if ("annotation".equals(type))
			return Constants.getErrorInfo(prefix);
		return Constants.getErrorInfo("verification_result_label_NO_INFO");
	}
}
