/*
 * Base for verify clients that turns the untyped candidate given to verify into the concrete form
 * a verifier needs. Each assert helper accepts the target type as is, or raw bytes where it can
 * convert or check them, and throws VerificationException for anything else, so subclasses can
 * call one helper first and work with a typed value. The class implements neither verify method,
 * leaving both to subclasses.
 */
package at.asit.verifysignaturetool.verification.client;

import at.asit.verifysignaturetool.VerificationException;
import at.iaik.commons.util.PDFUtil;
import at.iaik.commons.util.XMLException;
import at.iaik.commons.util.XMLUtil;

import iaik.smime.SignedContent;
import iaik.x509.X509Certificate;

import java.util.Date;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public abstract class AbstractVerifyClient implements VerifyClient {
	
	/**
	 * Keyed on the runtime subclass, so debug lines carry the concrete client's name.
	 */
	private final Logger log = Logger.getLogger(this.getClass ());
	
	/**
	 * The signing time of the signator (counted from 1) of the signed content; null if it is not known.
	 */
	public Date getSigningTime(SignedContent signedContent, int signatorIndex) {
		return null;
	}

	protected Document assertCandidateIsDocument(Object candidate) throws VerificationException {
		Document doc = null;
		if (candidate instanceof byte[]) {
			// Bytes are still accepted, only logged as the less expected form, then parsed.
			log.debug("Candidate should be of type "+Document.class.getName()+" and not of type byte[].");
			
			try {
				doc = XMLUtil.parseXML((byte[]) candidate);
			} catch (XMLException e) {
				// Parse failures are wrapped so callers only handle VerificationException.
				throw new VerificationException(e);
			}
		} else if (candidate instanceof Document) {
			doc = (Document) candidate;
		} else {
			throw new VerificationException("Candidate object has to be of type "+Document.class.getName()+".");
		};
		
		return doc;
	}

	protected X509Certificate assertCandidateIsX509Certificate(Object candidate) throws VerificationException {
		X509Certificate cert = null;
		if (candidate instanceof byte[]) {
			log.debug("Candidate should be of type "+X509Certificate.class.getName()+" and not of type byte[].");
			
			try {
				cert = new X509Certificate((byte[]) candidate); 
			} catch (Exception e) {
				throw new VerificationException(e);
			}
		} else if (candidate instanceof X509Certificate) {
			cert = (X509Certificate) candidate;
		} else {
			throw new VerificationException("Candidate object has to be of type "+X509Certificate.class.getName()+".");
		};
		
		return cert;
	}

	protected byte[] assertCandidateIsByteArray(Object candidate) throws VerificationException {
		byte[] byteArray = null;
		if (candidate instanceof byte[]) {
			byteArray = (byte[]) candidate;
		} else {
			throw new VerificationException("Candidate object has to be of type byte[].");
		}
		return byteArray;
	
	}
	/**
	 * Unlike assertCandidateIsByteArray, also checks the bytes with PDFUtil.isPDF; a candidate
	 * that is not byte[] gets the byte[] message, not the pdf one.
	 */
	protected byte[] assertCandidateIsPDF(Object candidate) throws VerificationException {
		byte[] byteArray = null;
		if (candidate instanceof byte[]) {
			byteArray = (byte[]) candidate;
			if(!PDFUtil.isPDF(byteArray)) throw new VerificationException("Candidate object has to be of type pdf.");
		} else {
			throw new VerificationException("Candidate object has to be of type byte[].");
		}
		return byteArray;
	
	}
}
