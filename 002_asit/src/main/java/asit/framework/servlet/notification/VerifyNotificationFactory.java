/*
 * Verifies a signed notification that a subclass builds, after swapping in a new signature value,
 * and publishes the outcome as request attributes. The constructor requires eight message
 * properties and initializes IXSIL, failing with an unchecked exception or a ClientException.
 * handleXMLNotification calls createSignature, serializes and reparses the result, then writes
 * getNewSignatureValue into the SignatureValue text node at a fixed path. It stores the document
 * in the session and sends it to a verify client. Subclasses provide the document, the new value
 * and the HTML, and any exception on the way returns the error HTML.
 */
package asit.framework.servlet.notification;

import asit.common.Utils;
import asit.framework.servlet.content.ContentFactory;
import asit.moa.client.ClientFactory;
import asit.moa.client.exception.ClientException;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.ixsil.exceptions.InitException;
import iaik.ixsil.exceptions.URIException;
import iaik.ixsil.init.IXSILInit;
import iaik.ixsil.util.URI;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class VerifyNotificationFactory extends ContentFactory {
	
	  public VerifyNotificationFactory(File messagepropertiesfile) throws ClientException, IOException{
		  super(messagepropertiesfile);
		    // The checks run in order; the first missing key aborts construction with a
		    // NullPointerException naming it. The inherited messageProperties_ is read right after
		    // the superclass constructor has run with this file.
		    if (messageProperties_.getProperty("verify.connectionUrl") == null) {
		      throw new NullPointerException("Property \"verify.connectionUrl\" is not set.");
		    }
		    if (messageProperties_.getProperty("verify.location") == null) {
		      throw new NullPointerException("Property \"verify.location\" is not set.");
		    }
		    if (messageProperties_.getProperty("verify.trustprofile") == null) {
		      throw new NullPointerException("Property \"verify.trustprofile\" is not set.");
		    }
		    if (messageProperties_.getProperty("verify.authority") == null) {
		      throw new NullPointerException("Property \"verify.authority\" is not set.");
		    }
		    if (messageProperties_.getProperty("verify.privateKey") == null) {
		      throw new NullPointerException("Property \"verify.privateKey\" is not set.");
		    }
		    if (messageProperties_.getProperty("verify.certificate") == null) {
			      throw new NullPointerException("Property \"verify.certificate\" is not set.");
			    }
		    if (messageProperties_.getProperty("verify.reference") == null) {
			      throw new NullPointerException("Property \"verify.reference\" is not set.");
			    }
		    if (messageProperties_.getProperty("ixsil.initFile") == null) {
		  	      throw new NullPointerException("Property \"ixsil.initFile\" is not set.");
		  	    }
		    
		    // Static IXSIL setup on every construction. Init and URI errors are both printed and
		    // rethrown wrapped in ClientException.
		    try {
		        IXSILInit.init(new URI(messageProperties_.getProperty("ixsil.initFile")));
		    } catch (InitException ex) {
		        ex.printStackTrace();
		        throw new ClientException(ex);
		    } catch (URIException ex) {
		    	ex.printStackTrace();
		    	throw new ClientException(ex);
		    }
		    
		    

	  }

	/**
	 * Erstellt eine XML Signatur
	 * 
	 * @return DOM-Repräsentation der XML Signatur
	 * @throws ClientException
	 */
	protected abstract Document createSignature() throws ClientException;
	
	/**
	 * Liefert den neuen Signaturwert
	 * 
	 * @return String Signaturwert 
	 */
	protected abstract String getNewSignatureValue();

	// Die Notifikation in XML-Form
	protected File xmlNotification_ = null;
	
	// Logger
	protected static Logger logger_ = Logger.getLogger(VerifyNotificationFactory.class.getName());
	
	// VerifyClient
	protected VerifySignatureClient verifyClient_= null;	
		
	/**
	 * The order matters: the document must be created and reparsed before the value swap, and the
	 * swap must come before storing and verifying, so that the session and the verify service both
	 * see the new value.
	 */
	protected String handleXMLNotification() {
		try
		{
			logger_.debug("Verify process: creating signature");
			
			// A ClientException from the subclass here goes straight to the outer catch and
			// produces the error HTML.
			Document signedDocument = createSignature();
			
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Dokument serialisieren und neu parsen
			 
			try{
				// Serializes to memory and parses the bytes again with the Utils parser, so the
				// XPath lookup and the verify client work on a freshly parsed tree rather than the
				// subclass's own. Any failure in this round trip is wrapped in ClientException.
				Utils.serializeDocument(signedDocument, os);
				DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
				DocumentBuilder builder = factory.newDocumentBuilder();
				signedDocument = builder.parse(new ByteArrayInputStream(os.toByteArray()));
				} catch (Exception dce){
					dce.printStackTrace();
					throw new ClientException(dce);
				}
				
			
			// getNewSignatureValue is called here and twice more below, each time as a separate
			// call. A subclass must return the same value every time, or the checked value and the
			// written value differ. If this check throws, nothing has been stored in the session
			// yet.
			Utils.checkBase64Signature(getNewSignatureValue());
			
			// Hier Signatur tauschen
			Node signatureValue = 
				XPathAPI.selectSingleNode(signedDocument, "/Bescheid/Signatur/Signature/SignatureValue/text()");
		
			// The absolute path changes only the first matching text node. If nothing matches,
			// selectSingleNode returns null and this line throws NullPointerException, because the
			// string is built even when debug is off; the result is the error HTML.
			logger_.debug("SIGNATURE VALUE: "+signatureValue.getNodeValue());
			logger_.debug("NEW VALUE: "+getNewSignatureValue());
			// Replaces the whole text of the node with the result of a further
			// getNewSignatureValue call.
			signatureValue.setNodeValue(getNewSignatureValue());
			
			logger_.debug("Exchanged Signature Value");
			
		    // Stored after the swap, so the session holds the modified document, replacing any
		    // earlier xmldata in this session.
		    httpServletRequest_.getSession().setAttribute("xmldata", signedDocument);
			
			// Configured as for uploaded files: the whole document element, with location, trust
			// profile and URL taken from the properties.
			verifyClient_ = ClientFactory.getVerifySignatureClient();
			verifyClient_.setContent(signedDocument.getDocumentElement());
			verifyClient_.addAdditionalNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");
			verifyClient_.setSignatureLocation(messageProperties_.getProperty("verify.location"));
			verifyClient_.setTrustProfileID(messageProperties_.getProperty("verify.trustprofile"));
			// This is the remote call. If it fails, no signer attributes are set and the error
			// HTML is returned.
			VerifyResult verifyResult = verifyClient_.sendVerifyRequest(messageProperties_.getProperty("verify.connectionUrl"));
	            // Subject and issuer attributes are set on the request only, one relative
	            // distinguished name type per attribute.
	            Name subjectName = verifyResult.getSubjectName();
	            // Name of the certificate subject
	            
	            httpServletRequest_.setAttribute("SIGNER_NAME", subjectName.getRDNValue(
	                            ObjectID.commonName));
	            httpServletRequest_.setAttribute("SIGNER_ORGANIZATIONAL_UNIT", subjectName.getRDNValue(
	                            ObjectID.organizationalUnit));
	            httpServletRequest_.setAttribute("SIGNER_ORGANIZATION", subjectName.getRDNValue(
	                            ObjectID.organization));
	            httpServletRequest_.setAttribute("SIGNER_COUNTRY", subjectName.getRDNValue(
	                            ObjectID.country));

	            // the subjects issuer
	            Name issuerName = verifyResult.getIssuerName();

	            httpServletRequest_.setAttribute("ISSUER_NAME", issuerName.getRDNValue(ObjectID.commonName));
	            httpServletRequest_.setAttribute("ISSUER_ORGANIZATIONAL_UNIT", issuerName.getRDNValue(
	                            ObjectID.organizationalUnit));
	            httpServletRequest_.setAttribute("ISSUER_ORGANIZATION", issuerName.getRDNValue(ObjectID.organization));
	            httpServletRequest_.setAttribute("ISSUER_COUNTRY", issuerName.getRDNValue(ObjectID.country));

	            // and the certificates serial number
	            httpServletRequest_.setAttribute("CERT_SERIAL_NUMBER", verifyResult.getIssuerSerial().toString());

	            // is the certificate a qualified one or not?
	            if (verifyResult.isQualifiedCertificate()) {
	              httpServletRequest_.setAttribute("CERT_QUALITY", "Qualifiziertes Zertifikat");
	            } else {
	              httpServletRequest_.setAttribute("CERT_QUALITY", "Gew&ouml;hnliches Zertifikat");
	            }

	            // XML-DSIG Check
	            if (verifyResult.getSignatureCheckCode() == 0) {
	            	// SC is "true" only for signature check code 0. For example, code 1 gives
	            	// "false" and the negative text.
	            	httpServletRequest_.setAttribute("SC", "true");
	            	httpServletRequest_.setAttribute("CHECK_SIGNATURE", "Die \ufffdberpr\ufffdfung der Hash-Werte und des Werts der Signatur konnte " +
	                            "erfolgreich durchgef\ufffdhrt werden.");
	            } else {
	            	httpServletRequest_.setAttribute("SC", "false");
	            	httpServletRequest_.setAttribute("CHECK_SIGNATURE", "Die \ufffdberpr\ufffdfung der Hash-Werte und des Werts der Signatur konnte " +
	                            "NICHT erfolgreich durchgef\ufffdhrt werden.");
	            }

	            // X.509 Check
	            // checks the certificate chain
	            if (verifyResult.getCertificateCheckCode() == 0) {
	            	// CC is likewise "true" only for certificate check code 0.
	            	httpServletRequest_.setAttribute("CC", "true");
	            	httpServletRequest_.setAttribute("CHECK_CERTIFICATE",
	                            "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauensw\ufffdrdigen " +
	                            "Wurzelzertifikat konnte konstruiert werden. Jedes Zertifikat dieser Kette ist zum in der Anfrage angegebenen Pr\ufffdfzeitpunkt g\ufffdltig.");
	            } else {
	            	httpServletRequest_.setAttribute("CC", "false");
	            	httpServletRequest_.setAttribute("CHECK_CERTIFICATE",
	                            "Eine formal korrekte Zertifikatskette vom Signatorzertifikat zu einem vertrauensw\ufffdrdigen " +
	                            "Wurzelzertifikat konnte NICHT konstruiert werden.");
	            }
	            
	            httpServletRequest_.setAttribute("SIGNED_DATA", "showData?sessionid=" + httpServletRequest_.getSession().getId());
	            // Set to "true" here, while VerifyFileFactory sets "false" for uploaded files.
	            httpServletRequest_.setAttribute("SHOW_NOTIFICATION", "true");
	            
	            
	            
		} catch (Exception ex) {
			// Exceptions from any step, including the swap and the verification, are printed and
			// passed to the subclass to build the error page.
			ex.printStackTrace();
			return getErrorHTMLCode(ex);
		}
		// Also reached when the service reports nonzero check codes; SC and CC then carry the
		// negative result.
		return successHTMLCode();
	}
	
	/**
	 * Builds the HTML for a run that ended in the given exception.
	 */
	protected abstract String getErrorHTMLCode(Exception exception);
	
	/**
	 * HTML returned after a completed verification, whether or not the checks passed.
	 */
	protected abstract String successHTMLCode();
	
	/**
	 * Every call creates, modifies and verifies a new document; nothing is cached between calls.
	 */
	public String getContent() {
		return handleXMLNotification();
	}
}
