/*
 * Static helpers around Bescheid notifications: parsing and writing notification XML, reading a
 * properties file of country codes and names, preparing a server-signed notification for delivery,
 * and checking a notification's signature. Signing and verifying build the same three-step
 * transform chain, with the stylesheet taken from the Bescheid's own URL or else from a local
 * file. Verification does not sign on the server. It rebuilds the signature locally with a key and
 * certificate file, puts the supplied signature value into it, and sends that to MOA-SP. The
 * static logger is the only shared state.
 */
package asit.bescheid;

import asit.common.Utils;
import asit.moa.client.ClientFactory;
import asit.moa.client.deliver.DeliveryClient;
import asit.moa.client.exception.ClientException;
import asit.moa.client.exception.DeliveryException;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.sign.MetaInfo;
import asit.moa.client.sign.SignReference;
import asit.moa.client.sign.SingleSignatureInfo;
import asit.moa.client.util.MoaUtils;
import asit.moa.client.verify.VerifyResult;
import asit.moa.client.verify.VerifySignatureClient;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.ixsil.algorithms.TransformImplExclusiveCanonicalXML;
import iaik.ixsil.algorithms.TransformImplXSLT;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;



public class NotificationUtils {
	
	protected static Log log_ = LogFactory.getLog(NotificationUtils.class
			.getName());

	
	/**
	 * Only values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
	 */
	public static String getLeadingZero(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return "" + i;
		}
	}
	
	public static Document loadNotification(String fileName)
			throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
		// Namespace awareness lets prefixed elements such as b:Signatur keep their namespaces.
		// Parse and I/O errors propagate to the caller.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		return builder.parse(new File(fileName));
	}
	
	/**
	 * Failures are printed and swallowed, so a caller cannot tell whether the file was written.
	 */
	public static void dumpBescheid(Bescheid bescheid, String fileName) {		
	    try {
			DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
	    	Document doc = builder.newDocument();
	        Utils.serializeElement(bescheid.toElement(doc), new FileOutputStream(fileName));
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Walks all session attribute names and logs only the one equal to param, at debug level. If
	 * param is absent, nothing is logged.
	 */
	public static void dumpSessionParamter(HttpSession session, String param) {
		Enumeration attributes = session.getAttributeNames();
		while (attributes.hasMoreElements()) {
			String name = (String) attributes.nextElement();
			if (name.equals(param)) log_.debug(name + ": " + session.getAttribute(name));
		}		
	}
	
	public static boolean isEmpty(String value) {
		// Null, "" and whitespace-only strings such as "  " all count as empty.
		return (value == null || "".equals(value.trim()));		
	}

	/**
	 * Returns the property keys of the file, sorted by the TreeSet in natural string order. On a
	 * read error, the stack trace is printed and the set collected so far, possibly empty, is
	 * returned.
	 */
	public static SortedSet getLaenderCodes(String fileName) {
		TreeSet ret = new TreeSet();
		try {
			Properties props = new Properties();
			props.load(new FileInputStream(fileName));
			Enumeration e = props.keys();
			while (e.hasMoreElements()) {
				ret.add(e.nextElement());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public static ArrayList getLaenderNamen(String fileName) {
		ArrayList ret = new ArrayList();
		// Names are looked up in the sorted order of the codes, so index i of this list belongs to
		// the i-th code of getLaenderCodes.
		Iterator i = getLaenderCodes(fileName).iterator();
		try {
			Properties props = new Properties();
			props.load(new FileInputStream(fileName));
			while (i.hasNext()) {
				ret.add(props.getProperty((String)i.next()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Manual entry point that runs both country readers against a fixed file path.
	 */
	public static void main(String[] args) {
		String f = "C:/development/tomcat-5.0.28/webapps/gen-bescheide/WEB-INF/res/countries.txt";		
		Iterator e = getLaenderCodes(f).iterator();
		while (e.hasNext()) {
		}
		ArrayList ln = getLaenderNamen(f);
		for (int i = 0; i < ln.size(); i++) {
		}
		String cc = "AT - Antillen";
	}

	/**
	 * Signs the Bescheid through MOA-SS and attaches the signed XML and the image file to
	 * deliveryClient. Any failure surfaces as a DeliveryException.
	 */
	public static void deliverNotification(Bescheid bescheid,
			String bildmarkeFile, String styleSheetFile,
			String styleSheetWebURL, String moaSSAddress,
			String moaSSKeyIdentifier, DeliveryClient deliveryClient) throws DeliveryException {
		try {
			DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();
						
			Transform envelopedSignature = new TransformImplEnvelopedSignature();			
			TransformImplXSLT styleSheetTransform = new TransformImplXSLT();
			InputStreamReader styleSheetReader = null;
			// The Bescheid's own stylesheet URL takes precedence. The local file is used only when
			// that URL is null and is read as UTF-8.
			if (bescheid.getBStyleSheetURL() == null) {
				log_.debug("Lade StyleSheet von Datei: " + styleSheetFile);
				styleSheetReader = new InputStreamReader(
						new FileInputStream(styleSheetFile),
						"UTF-8");
			} else {
				log_.debug("Lade StyleSheet von URL: "
						+ bescheid.getBStyleSheetURL());
				styleSheetReader = new InputStreamReader(
						new URL(bescheid.getBStyleSheetURL()).openStream());
			}
			InputSource styleSource = new InputSource(styleSheetReader);
			Element style = builder.parse(styleSource).getDocumentElement();			
			styleSheetTransform.setStyleSheet(style, null);
			TransformImplExclusiveCanonicalXML exclusiveCanonical = new TransformImplExclusiveCanonicalXML();
			TransformImplCanonicalXML canonical = new TransformImplCanonicalXML();
			// Order matters: the enveloped-signature transform drops the signature element from
			// the signed data. The XSLT then renders the Bescheid with the stylesheet, and the
			// result is canonicalized, so the signature covers the rendered view declared as
			// text/html below.
			Transform[] transforms = { envelopedSignature, styleSheetTransform,
					canonical };
			
			SignReference reference = ClientFactory.getSignReference();
            MetaInfo metaInfo = ClientFactory.getMetaInfo("text/html", null);
			reference.setMetaInfo(metaInfo);
			// An empty reference in an XML signature designates the whole enclosing document, here
			// the embedded Bescheid.
			reference.setReference("");		
			reference.setStructure(0);
			reference.setTransformations(transforms);
			SingleSignatureInfo info = ClientFactory.getSingleSignatureInfo();			
			info.addReference(reference);			
			// The signature is placed at the b:Signatur element of the Bescheid. The b prefix used
			// in that XPath is bound on the next line.
			info.setDocumentToEmbed(bescheid.toElement(doc), "//b:Signatur", 0);
			info.addDocumentToEmbedNamespace("xmlns:b", "http://reference.e-government.gv.at/namespace/notificationdata/20040510#");
			info.setIsSecurityLayerConform(true);

			CreateSignatureClient client = ClientFactory.getSignatureClient();
			client.setKeyIdentifier(moaSSKeyIdentifier);
			client.setSingleSignatureInfos(new SingleSignatureInfo[]{info});

			// Sends the request to the MOA-SS service at moaSSAddress, using the key named by
			// moaSSKeyIdentifier, and receives the signed Bescheid element.
			Element signedDocument = client.sendSignatureRequest(moaSSAddress);
			
			// A fresh document is built so the xml-stylesheet processing instruction comes before
			// the imported signed element. The Bescheid's URL wins over styleSheetWebURL.
			doc = builder.newDocument();			
            log_.debug("Bescheid StyleSheet URL: " + bescheid.getBStyleSheetURL());
			String styleSheetURL = bescheid.getBStyleSheetURL() != null ? bescheid.getBStyleSheetURL() : styleSheetWebURL;
            doc.appendChild(doc.createProcessingInstruction("xml-stylesheet" , "type=\"text/xsl\" href=\"" + styleSheetURL  + "\""));			
			doc.appendChild(doc.importNode(signedDocument, true));			

			
			// This element only serves XPathAPI as a namespace context binding the xsl prefix. The
			// query itself matches the unprefixed name stylesheet anywhere in the document.
			Element nsnode = doc.createElement("DummyNode");
			nsnode.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
			log_.debug("Root-node: " + doc.getDocumentElement());
			Node styleSheetNode = XPathAPI.selectSingleNode(doc, "descendant-or-self::stylesheet", nsnode);
			log_.debug("Do we have a stylesheet node: " + (styleSheetNode != null));
			// If such a stylesheet element exists, its xmlns:xml attribute is removed before
			// serialization.
			if (styleSheetNode != null) {
				log_.debug("Now removing xmlns:xml attribute...");
				Element ssElement = (Element)styleSheetNode;
				ssElement.removeAttribute("xmlns:xml");
			}			
			
			InputStream ssIs = null;
            if (bescheid.getBStyleSheetURL() == null) {
                log_.debug("Lade StyleSheet von Datei: "
                                + styleSheetFile);
                ssIs = new FileInputStream(
                        styleSheetFile);
            } else {
                log_.debug("Lade StyleSheet von URL: "
                                + bescheid.getBStyleSheetURL());
                ssIs = new URL(bescheid.getBStyleSheetURL())
                        .openStream();
            }
			

			log_.debug("Setting receiver");
			deliveryClient.setReceiver(bescheid.getAdressat());
			// The document is serialized into memory so it can be added as the bescheid.xml
			// payload next to the image file.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.serializeDocument(doc, out);
			log_.debug("Setting documents");
			deliveryClient.addPayLoadBinaryDocument(new ByteArrayInputStream(out.toByteArray()), "bescheid.xml", "text/xml");
			deliveryClient.addPayLoadBinaryDocument(new FileInputStream(bildmarkeFile), "bildmarke.jpg", "image/gif");
			log_.debug("Now delivering");
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new DeliveryException("Folgender Fehler ist beim Zustellen des Bescheides aufgetreten: " + e.getMessage());
		}

	}

	public static VerifyResult verifyNotification(Bescheid bescheid, String signingTime,
			String signatureValue, String styleSheetFile, String privateKeyFile, String certificateFile,
			String moaspurl, String moaSPTrustProfile) throws ClientException {
		try {
		    log_.debug("SignatureValue: " + signatureValue);
		    // Spaces are stripped before the Base64 check, so a value pasted with spaces still
		    // passes.
		    signatureValue = signatureValue.replaceAll(" ", "");
		    Utils.checkBase64Signature(signatureValue);
			DocumentBuilderFactory factory = Utils.getDocumentBuilderFactory();
			factory.setNamespaceAware(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
	    	Document doc = builder.newDocument();
			Element notification = bescheid.toElement(doc);

			// Serializing and re-parsing turns the element into a parsed document whose root
			// matches the absolute path /b:Bescheid used below.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Utils.serializeElement(notification, out);			
			doc = builder.parse(new ByteArrayInputStream(out.toByteArray()));
			
			Transform envelopedSignature = new TransformImplEnvelopedSignature();
			TransformImplXSLT styleSheetTransform = new TransformImplXSLT();
			InputStreamReader styleSheetReader = null;
			if (bescheid.getBStyleSheetURL() == null) {
				log_.debug("Lade StyleSheet von Datei: " + styleSheetFile);
				styleSheetReader = new InputStreamReader(
						new FileInputStream(styleSheetFile),
						"UTF-8");
			} else {
				log_.debug("Lade StyleSheet von URL: "
						+ bescheid.getBStyleSheetURL());
				styleSheetReader = new InputStreamReader(
						new URL(bescheid.getBStyleSheetURL()).openStream());
			}
			InputSource styleSource = new InputSource(styleSheetReader);
			Element style = builder.parse(styleSource).getDocumentElement();
			styleSheetTransform.setStyleSheet(style, null);
			TransformImplExclusiveCanonicalXML exclusiveCanonical = new TransformImplExclusiveCanonicalXML();
			TransformImplCanonicalXML canonical = new TransformImplCanonicalXML();
			Transform[] transforms = { envelopedSignature, styleSheetTransform,
					canonical };
						
			// Builds a local signature over the same transform chain, with the given signingTime
			// and fixed ids, using the private key and certificate files.
			Document toVerify = MoaUtils.generateNotificationSignature(
					doc, "signature-1-1", "reference-1-1", "etsi-signed-1-1", signingTime,
                    transforms, "/b:Bescheid/b:Signatur",
                    0, new File(privateKeyFile), new File(certificateFile)
            );
			// The locally computed signature value is replaced with the supplied one. MOA-SP
			// therefore checks the supplied value against the locally rebuilt signed data. If the
			// node is not found, the resulting exception is wrapped below.
			Node oldSigValue = XPathAPI.selectSingleNode(toVerify, 
					"/b:Bescheid/b:Signatur/dsig:Signature/dsig:SignatureValue/text()");			
			
			oldSigValue.setNodeValue(signatureValue);
			// The whole document is sent to the MOA-SP service at moaspurl. The signature is
			// located through the dsig prefix registered here and checked against the given trust
			// profile.
			VerifySignatureClient client = ClientFactory.getVerifySignatureClient();
			client.setContent(toVerify.getDocumentElement());
			client.addAdditionalNamespace("dsig", "http://www.w3.org/2000/09/xmldsig#");			
			client.setSignatureLocation("//dsig:Signature");			
			client.setTrustProfileID(moaSPTrustProfile);
			return client.sendVerifyRequest(moaspurl);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ClientException("Folgender Fehler ist beim Verifizieren des Bescheides aufgetreten: " + e.getMessage());
		}
	}
	
}
