package at.asit.verifysignaturetool.verification.filter.impl;

import at.asit.formatdetection.impl.erechnung.ERechnungV10FormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungV11FormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungV20FormatDetector;
import at.asit.formatdetection.impl.erechnung.ERechnungV21FormatDetector;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.GeneralAnnotation;
import at.asit.verifysignaturetool.verification.SignatureCheckCode;
import at.asit.verifysignaturetool.verification.SignatureVerificationResult;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.filter.VerifyFilter;
import at.iaik.commons.util.MiscUtil;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParserException;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This class applies the business rules to check whether a signature can be used for
 * verifying E-Rechnungen in Austria.
 * 
 *
 */
public class ERechnungVerifyFilterImpl implements VerifyFilter {

	
	private static final String LR_KEY_SIG_OK = "filtermsg.erechnung.single.signature.approved";
	private static final String LR_KEY_SIG_NOK = "filtermsg.erechnung.single.signature.disapproved";

	/**
	 * An annotation key pointing to a resource bundle file.
	 */
	private static final String LR_KEY_DOK_APPROPRIATE = "filtermsg.erechnung.document.approved";
	private static final String LR_KEY_DOK_NAPPROPRIATE = "filtermsg.erechnung.document.disapproved";
	private static final String LR_KEY_ISSUER_NOT_ALLOWED = "filtermsg.erechnung.issuer.not-allowed";
	private static final String LR_KEY_ISSUER_NOT_CONFIGURED = "filtermsg.erechnung.issuer.not-configured";
	
	/**
	 * These classes are of interest.
	 */
	private static final String[] ALLOWED_CLASSES = {
		ERechnungV10FormatDetector.class.getName(),
		ERechnungV11FormatDetector.class.getName(),
		ERechnungV20FormatDetector.class.getName(),
		ERechnungV21FormatDetector.class.getName()
	};
	
	/**
	 * A cached {@link Set} containing whitelisted issuers.
	 */
	private static Set<Name> allowedIssuers = null;
	
	/**
	 * A cached {@link Set} containing explicitely not whitelisted issuers.
	 */
	private static Set<Name> notAllowedIssuers = null;
	
	private final Logger log = Logger.getLogger(ERechnungVerifyFilterImpl.class);

	/**
	 * The implementation of this method lookups a list of allowed certificate issuers.
	 * It checks whether the certificate issuer is in this list or not.
	 * @param issuerName
	 * @return <code>true</code> if certificate issuer is in the list, <code>false</code> otherwise.
	 * @throws VerificationException 
	 */
	public boolean isAllowedIssuer(Name issuerName) throws VerificationException {
		// cache is filled on first call instead on startup:
		if(allowedIssuers == null) {
			try {
				// The cache is static, so issuers configured after the first call are not picked
				// up. If parsing throws, the field stays null and the next call tries to load
				// again.
				allowedIssuers = Collections.<Name>synchronizedSet(Configuration.getERechnungAllowedIssuers());
			} catch (RFC2253NameParserException e) {
				throw new VerificationException(e);
			}
		}

		// this check determines whether the supplied certificate issuer is in our list of allowed
		// issuers or not
		boolean isAllowed = allowedIssuers.contains(issuerName);
		
		log.debug("Checking if \"" + issuerName + "\" is an allowed issuer for electronic invoices. (-> " + isAllowed + ")");
		
		return isAllowed;
	}
	
	/**
	 * The implementation of this method lookups a list of not allowed certificate issuers.
	 * It checks whether the certificate issuer is in this list or not.
	 * @param issuerName
	 * @return <code>true</code> if certificate issuer is in the list, <code>false</code> otherwise.
	 * @throws VerificationException 
	 */
	public boolean isNotAllowedIssuer(Name issuerName) throws VerificationException {
		// cache is filled on first call instead on startup:
		if(notAllowedIssuers == null) {
			try {
				// Same lazy, static caching as the allowed list; this set only decides which
				// annotation text a rejected issuer gets.
				notAllowedIssuers = Collections.<Name>synchronizedSet(Configuration.getERechnungNotAllowedIssuers());
			} catch (RFC2253NameParserException e) {
				throw new VerificationException(e);
			}
		}

		// this check determines whether the supplied certificate issuer is in our list of declared 
		// not allowed issuers or not
		boolean isNotAllowed = notAllowedIssuers.contains(issuerName);
		
		log.debug("Checking if \"" + issuerName + "\" is explicitely declared as not allowed issuer. (-> " + isNotAllowed + ")");
		
		return isNotAllowed;
	}	
	
	/**
	 * Determines whether items 4.1-4.3 succeed: the issuer is allowed, signature and manifest
	 * checks succeeded and the certificate check succeeded.
	 * @param svResult
	 * @return <code>true</code> if all three items succeed, <code>false</code> otherwise.
	 * @throws VerificationException 
	 */
	public boolean assureItem41To43(SignatureVerificationResult svResult) throws VerificationException {

		boolean result41 = isAllowedIssuer(svResult.getIssuerName());
		// The issuer annotation is added only on failure, and before the approved or disapproved
		// annotation that applyFilter adds.
		if(!result41) {
			// if issuer is explicitely declared as not allowed: show same text in signature-based result as in document-based result.
			// if not: show a different text.
			if(isNotAllowedIssuer(svResult.getIssuerName())) {
				svResult.addSignatureAnnotation(new GeneralAnnotation().setAnnotationKey(LR_KEY_ISSUER_NOT_ALLOWED));
			} else {
				svResult.addSignatureAnnotation(new GeneralAnnotation().setAnnotationKey(LR_KEY_ISSUER_NOT_CONFIGURED));
			}
		}
		
		// Items 4.2 and 4.3 are evaluated even when 4.1 failed, so all three get logged for every
		// signature.
		boolean result42 = svResult.getSignatureCheckCode() == SignatureCheckCode.VALID 
				&& svResult.getManifestCheckCode() == 0;
		boolean result43 = svResult.getCertificateCheckCode() == 0;
		
		// Log numbering is one higher than getIndex(), so index 0 appears as "#1".
		int index = svResult.getIndex() + 1;
		
		log.debug("signature #" + index + ", item 4.1 = "+ result41);
		log.debug("signature #" + index + ", item 4.2 = "+ result42);
		log.debug("signature #" + index + ", item 4.3 = "+ result43);

		return result41 && result42 && result43;
	}
	
	/**
	 * Decides whether the detected file type of the document is one of the E-Rechnung formats.
	 * @param vRecord
	 * @return <code>true</code> if the file type is an E-Rechnung format, <code>false</code> otherwise.
	 */
	public boolean assureItem44(VerificationRecord vRecord) {

		if(vRecord.getFileType() == null) {
			log.warn("Filetype has not been set. Therefore item 4.4 will fail.");
		}
		// Compares the runtime class name exactly, so a subclass of one of the listed detectors
		// does not satisfy item 4.4.
		boolean result44 = vRecord.getFileType() != null
				&& MiscUtil.in(vRecord.getFileType().getClass().getName(), ALLOWED_CLASSES);
		
		log.debug("item 4.4 = " + result44);
		
		return result44;
	}
	
	@Override
	public void applyFilter(VerificationRecord vRecord) throws VerificationException {
		Iterator<SignatureVerificationResult> svResultIt = vRecord.getSignatureVerificationResultIterator();
		
		// Starts as false when there are no signatures, so a document without any signature is
		// never approved; an empty iterator must not count as all signatures passing.
		boolean allSigsFullfillItem41To43 = svResultIt.hasNext();
		
		while (svResultIt.hasNext()) {
			SignatureVerificationResult svResult = svResultIt.next();
			boolean sigOk = assureItem41To43(svResult);

			svResult.addSignatureAnnotation(new GeneralAnnotation().setAnnotationKey(sigOk ? LR_KEY_SIG_OK : LR_KEY_SIG_NOK));
			
			// The loop never stops early, so every signature gets its own approved or disapproved
			// annotation even after one has failed.
			if(!sigOk) {
				allSigsFullfillItem41To43 = false;
			}
		}
		
		// we can only decide on document base if ALL signatures fullfill the requirements of item 4.1-4.3, otherwise
		// document-based decision is always false. If document fulfills all items 4.1-4.3, this method lookups whether
		// the business rule of item 4.4 fullfills the requirements.
		if(allSigsFullfillItem41To43) {
			// Exactly one document annotation is added per call, in this branch or the other.
			vRecord.addAnnotation(new GeneralAnnotation().setAnnotationKey(assureItem44(vRecord) ? LR_KEY_DOK_APPROPRIATE : LR_KEY_DOK_NAPPROPRIATE));
		} else {
			// The result is not used here; the call still writes the item 4.4 log lines, including
			// the warning when the file type is missing.
			assureItem44(vRecord);
			log.debug("There is no need to check if document satisfies the E-Rechnung schema because it already fails items 4.1 to 4.3.");
			vRecord.addAnnotation(new GeneralAnnotation().setAnnotationKey(LR_KEY_DOK_NAPPROPRIATE));
		}
	}

}
