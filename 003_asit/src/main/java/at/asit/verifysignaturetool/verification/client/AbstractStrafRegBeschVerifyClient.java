/*
 * Verifies a signed criminal-record certificate PDF by rebuilding the signed XML notification from
 * the text printed on it and passing that XML to the "xml" verifier. verify extracts normalized
 * text with PdfAS and matches it against a profile read from a properties file. It reads the
 * labelled fields and feeds them as request parameters into a WYSIWYG template editor, which
 * reproduces the notification document. The printed signature value is then placed into a
 * regenerated signature template and the result is verified. Subclasses supply the template id,
 * the URL label and the profile file; calls are serialized because the method changes JVM-wide
 * system properties.
 */
package at.asit.verifysignaturetool.verification.client;

import asit.common.Utils;
import asit.not.NotificationException;
import asit.not.person.Adressat;
import asit.not.person.KompNatuerlichePerson;
import asit.not.signature.Reconstruction;
import asit.not.store.data.StyleSheetHistory;
import asit.not.store.data.Template;
import asit.not.store.profile.StyleSheetProfile;
import asit.not.template.DefaultTextElementFactory;
import asit.not.template.EditorFactory;
import asit.not.template.wysiwyg.WYSIWYGEditor;
import asit.not.template.wysiwyg.WYSIWYGTemplate;

import at.asit.formatdetection.impl.strafregisterbescheinigung.Profile;
import at.asit.formatdetection.impl.strafregisterbescheinigung.ProfileEntry;
import at.asit.verifysignaturetool.DetachedSignatureNotSupportedVerificationException;
import at.asit.verifysignaturetool.MessageOnlyException;
import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.verification.VerificationRecord;
import at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch.DummyHttpServletRequest;
import at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch.StoreConfigurationImplementation;
import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.knowcenter.wag.deprecated.egov.egiz.PdfAS;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.algorithms.TransformImplCanonicalXML;
import iaik.ixsil.algorithms.TransformImplEnvelopedSignature;
import iaik.ixsil.algorithms.TransformImplXSLT;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public abstract class AbstractStrafRegBeschVerifyClient extends AbstractVerifyClient {
	private Logger log = Logger.getLogger(this.getClass ());
	
	/**
	 * Used both to rebuild the template through the editor and to fetch the stored Template that
	 * supplies the procedure id, stylesheet profile and verification certificate.
	 */
	public abstract String getTemplateId();
	/**
	 * Constant text of the profile entry whose variable part is the verification URL carrying the
	 * tv and sv parameters.
	 */
	public abstract String getLabelURLInfo();
	
	/**
	 * Static, so it is shared by every subclass instance; the synchronized modifier only locks one
	 * instance, while this lock stops verifications on different client objects from interleaving
	 * their changes to user.dir and the SRB system properties.
	 */
	private static ReentrantLock lock = new ReentrantLock();
	
	@Override
	public synchronized VerificationRecord verify(Object candidate, Map<String, Object> userData )
			throws VerificationException {
		
		// Taken outside the try so that the finally block only unlocks a lock that is actually
		// held.
		lock.lock();
		
		try {
			String TEMPLATE_ID = getTemplateId();
			
			String LABEL_URL_INFO = getLabelURLInfo();
			String LABEL_GESCHLECHT = "Geschlecht";
			String LABEL_BEZUG = "BEZUG: SB INTERNET";
			String LABEL_VORNAME = "Vorname(n)";
			String LABEL_NACHNAME = "Familienname(n)";
			String LABEL_GEB_DATUM = "Geboren am";
			String LABEL_GEB_ORT = "Geburtsort";
			String LABEL_TAGESDATUM = "Tagesdatum";
			String LABEL_EINSICHTSZEIT = "Uhrzeit";
			String LABEL_SIG_DATUM = "Datum";
			String LABEL_SIG_WERT = "Signaturwert";

			
			// candidate is expected to be of type byte[] holding a PDF
			byte[] documentData = null;
			// Any candidate that is not a byte array leaves documentData null, and null is still
			// passed on to the PDF text extraction.
			if (candidate != null && candidate instanceof byte[]) {
				documentData = (byte[]) candidate;
			}
	
			
			HttpServletRequest request = null;
			if(userData != null){
				// The request stays null when userData is null, and the PDF-AS configuration
				// lookup then receives null.
				request = (HttpServletRequest) userData.get(USERDATA_PARAM_ID_HTTPSERVLET_REQUEST);
			}

			String pdfasDir = MiscUtil.removeSucceedingSlash(Configuration.getPDFASConfiguration("resource.path", request));
			
			// user.dir is pointed at the PDF-AS resource directory for the text extraction and put
			// back to the saved value once extraction returns.
			String currentWorkingDir = System.getProperty("user.dir");
			System.setProperty("user.dir", pdfasDir);
			
			SettingsReader.initializeForWeb(pdfasDir);
						
			String extractedText = null;
			try {
				extractedText = PdfAS.extractNormalizedTextTextual(new ByteArrayPdfDataSourceImpl(documentData));
			}
			catch (PresentableException e) {
				throw new VerificationException(e);
			}			

			System.setProperty("user.dir", currentWorkingDir);

			
			String cfgFile = getProfileFileName();			
						
			Properties prop = new Properties();
			
			try {
				prop.load(IOUtil.getResourceAsStream(cfgFile));
			} catch (IOException e) {
				throw new VerificationException(e);
			}
			
			// get profile name
			String profile = prop.getProperty("define_profile");
			VerificationRecord record = new VerificationRecord();
			
			Profile srbProfile = new Profile(profile, cfgFile);
			
			// Text that does not fit the profile is treated as an unsigned certificate; only
			// matching text has its variable parts parsed.
			if(srbProfile.matches(extractedText)) {				
				srbProfile.parseVariableElements(extractedText);
			}
			else{
				throw new VerificationException("Criminal record is not signed.");
			}
			
			ProfileEntry urlEntry = srbProfile.getEntryContainingConstString(LABEL_URL_INFO);
			String verifyURL = urlEntry.getVarText();
			
			//read sv and tv
			String tv = StringUtils.substringBetween(verifyURL, "tv=", "&");
			String sv = StringUtils.substringAfter(verifyURL, "sv=");
			
			// A missing template version defaults to "0".
			if (MiscUtil.isEmpty(tv)) {
				tv = "0";
			}
			
			if (MiscUtil.isEmpty(sv)) {
				// Fallback for URLs without "sv=": for "...srb-ver12", sv becomes "12".
				sv = StringUtils.substringAfter(verifyURL, "srb-ver");
			}
						
			//check if parsed values can be converted to integer
			try {
				// Parsed only to validate; a non-integer becomes a user-facing "not supported"
				// message. The values are parsed again after the template is built.
				Integer.parseInt(tv);
				Integer.parseInt(sv);
			}catch(NumberFormatException e){
				throw new MessageOnlyException(e, "messages.srbnotsupported.title", "messages.srbnotsupported.infotext", 
						"messages.srbnotsupported.subtitle", 
						"messages.srbnotsupported.text");
			}

			ProfileEntry genderEntry = srbProfile.getEntryContainingConstString(LABEL_GESCHLECHT);
			String gender = null;
			
			// If neither word appears, gender stays null and the parameter is left out.
			if(genderEntry.getVarText().contains("männlich")){
				gender = "male";
			}
			if(genderEntry.getVarText().contains("weiblich")){
				gender = "female";
			}
			
			// Hashtable rejects null values, which is why geschlecht is only put when a gender was
			// found.
			Hashtable<String, Object> parameters = new Hashtable<String, Object>();
			parameters.put("sv", sv);
			parameters.put("tv", tv);
			parameters.put("gz", srbProfile.getEntryContainingConstString(LABEL_BEZUG).getVarText());
			parameters.put("familienname", srbProfile.getEntryContainingConstString(LABEL_NACHNAME).getVarText());
			if (gender != null) {
				parameters.put("geschlecht", gender);
			}
			parameters.put("vorname", srbProfile.getEntryContainingConstString(LABEL_VORNAME).getVarText());
			// Keeps the first ten characters, e.g. "01.02.1980 ..." gives "01.02.1980"; shorter
			// text throws StringIndexOutOfBoundsException before the inner try.
			parameters.put("gebdatum", srbProfile.getEntryContainingConstString(LABEL_GEB_DATUM).getVarText().substring(0, 10));
			parameters.put("gebort", srbProfile.getEntryContainingConstString(LABEL_GEB_ORT).getVarText());
			parameters.put("datumgenehmigung", srbProfile.getEntryContainingConstString(LABEL_TAGESDATUM).getVarText());
			parameters.put("einsichtszeit", srbProfile.getEntryContainingConstString(LABEL_EINSICHTSZEIT).getVarText());
			parameters.put("sigtime", srbProfile.getEntryContainingConstString(LABEL_SIG_DATUM).getVarText());
			parameters.put("sigvalue", srbProfile.getEntryContainingConstString(LABEL_SIG_WERT).getVarText());

			// The collected parameters are read back through getParameter by the editor and by the
			// code below.
			HttpServletRequest dummyRequest = new DummyHttpServletRequest(parameters);
			
			// Both properties are set before SRBConfiguration.updateSRBConfiguration is called;
			// srb.configuration joins the SRB resource path with the profile's config.file entry.
			System.setProperty("egiz.bescheide.configuration", Configuration.getSRBConfiguration("resource.path"));
			System.setProperty("srb.configuration", Configuration.getSRBConfiguration("resource.path") + "/" +  prop.getProperty("config.file"));

			log.debug("System.getProperty(\"egiz.bescheide.configuration\") = " + System.getProperty("egiz.bescheide.configuration"));
			log.debug("System.getProperty(\"srb.configuration\") = " + System.getProperty("srb.configuration"));
	
			try{
				
				SRBConfiguration.updateSRBConfiguration();						

				StoreConfigurationImplementation sc = new StoreConfigurationImplementation();
				EditorFactory factory = EditorFactory.getInstance();
				WYSIWYGEditor editor = (WYSIWYGEditor) factory.getEditor("wysiwyg");
				editor.setStoreConfiguration(sc);
				WYSIWYGTemplate template = (WYSIWYGTemplate) editor.updateTemplate(TEMPLATE_ID, dummyRequest);
				
				Template dataTemplate = sc.getTemplateStore().getTemplate(TEMPLATE_ID);
				// The rebuilt template takes its procedure id from the stored template of the same
				// id.
				template.setVerfahrensID(dataTemplate.getVerfahrensID());
				
				DefaultTextElementFactory tef = (DefaultTextElementFactory) DefaultTextElementFactory.getInstance();
				tef.setMode(1);
				template.setTextElementFactory(tef);
				
				Document doc = Utils.createEmptyDocument(true);
				
				
				Adressat templateAdressat = new Adressat();
				KompNatuerlichePerson person = new KompNatuerlichePerson();
				person.setTextElementFactory(tef);
				
				// The addressee is rebuilt from only the first and family names printed on the
				// certificate.
				person.setVorname(dummyRequest.getParameter("vorname"));
				person.setFamilienname(dummyRequest.getParameter("familienname"));
				templateAdressat.setPerson(person);
				
				template.setAdressat(templateAdressat);
				
				StyleSheetProfile styleSheet = dataTemplate.getStyleSheetProfile();
								
				int styleSheetVersion = Integer.parseInt(dummyRequest.getParameter("sv"));
				int templateVersion = Integer.parseInt(dummyRequest.getParameter("tv"));
				
				Element docToVerify = template.toElement(doc);
				String signingTime = dummyRequest.getParameter("sigtime");
				String signatureValue = dummyRequest.getParameter("sigvalue");
				List<Element> manifestElements = new ArrayList<Element>();
				// Text extracted from the PDF may split the value with spaces, e.g. "AbC dEf"
				// becomes "AbCdEf" before the Base64 check.
				signatureValue = signatureValue.replaceAll(" ", "");
				Utils.checkBase64Signature(signatureValue);
				signingTime = signingTime.trim();
				
				DocumentBuilderFactory db_factory = Utils.getDocumentBuilderFactory();
				db_factory.setNamespaceAware(true);
				DocumentBuilder builder = db_factory.newDocumentBuilder();
				
				Document new_doc = builder.newDocument();
				
				/**
				 *  run the document store/retrieve cycle, to properly link in the document
				 */
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The builder is namespace-aware, so reparsing the serialized element gives a
				// namespace-aware document for the signature reconstruction.
				Utils.serializeElement(docToVerify, out);
				new_doc = builder.parse(new ByteArrayInputStream(out.toByteArray()));

				/**
				 * create the default transforms
				 */
				Transform envelopedSignature = new TransformImplEnvelopedSignature();

				TransformImplXSLT styleSheetTransform = new TransformImplXSLT();
				InputStreamReader fileReader = null;
				
				StyleSheetProfile ss = (styleSheet != null) ? styleSheet : dataTemplate.getStyleSheetProfile();
		
				
				StyleSheetHistory sth = null;
				// A stylesheet version of -1 selects the latest history; otherwise the history
				// matching both sv and tv is used.
				if(styleSheetVersion==-1){
					sth = sc.getStyleSheetStore().getLatestHistory(ss.getId());
				}
				else {
					sth = sc.getStyleSheetStore().getHistory(ss.getId(), styleSheetVersion, templateVersion);
				}
				
				// The stylesheet stream is decoded as UTF-8 before it is parsed into the element
				// used by the XSLT transform.
				fileReader = new InputStreamReader(sth.getStyleSheetStream(), "UTF-8");
				
				/**
				 * fetch and parse the stylesheet
				 */
				InputSource styleSource = new InputSource(fileReader);
				Element style = builder.parse(styleSource).getDocumentElement();
				/**
				 * prepare the XSLT transformation
				 */
				styleSheetTransform.setStyleSheet(style, null);
				TransformImplCanonicalXML canonical = new TransformImplCanonicalXML();
				// Applied in this order: enveloped-signature removal, then the stylesheet, then
				// canonicalization.
				Transform[] transforms = { envelopedSignature, styleSheetTransform, canonical};

				// The certificate placed in the regenerated signature comes from the stored
				// template's verification profile.
				X509Certificate cert = dataTemplate.getVerificationProfile().getCertificate();

				/**
				 * generate the signature template
				 */
				Document toVerify = Reconstruction.generateNotificationSignature(
					new_doc, "signature-1-1", "reference-1-1", "etsi-signed-1-1", signingTime,
					transforms, "/b:Bescheid/b:Signatur", 
					0, cert, manifestElements, "dsig-manifest-1-1");

				// The regenerated signature's value is replaced with the value printed on the PDF,
				// so the verifier checks the printed signature against the reconstructed content.
				Node oldSigValue = 
						XPathAPI.selectSingleNode(toVerify, 
						"/b:Bescheid/b:Signatur/dsig:Signature/dsig:SignatureValue/text()");
				
				oldSigValue.setNodeValue(signatureValue);

				VerifyClient verifier = null;
				try {
					// The factory caches one instance per format id, so repeated calls reuse the
					// same XML verifier.
					verifier = VerifyClientFactory.getInstance("xml");
				} catch (VerifyClientConfigurationException e) {
					log.warn("Unable to create new XMLVerifyClient instance");
					throw new VerificationException(e);
				}
				record = verifier.verify(toVerify, null);
			}
			catch(Exception e) {
				// Notification errors become a user-facing "not supported" message; every other
				// exception in this block is wrapped, including a VerificationException thrown
				// inside it.
				if (e instanceof NotificationException)
					throw new MessageOnlyException((NotificationException) e, "messages.srbnotsupported.title", "messages.srbnotsupported.infotext", 
							"messages.srbnotsupported.subtitle", 
							"messages.srbnotsupported.text");
				throw new VerificationException(e);
			}
			return record;
		}finally {
			lock.unlock();
		}
	}
	
	/**
	 * Classpath resource loaded into Properties; its define_profile and config.file entries select
	 * the profile and the SRB configuration file.
	 */
	public abstract String getProfileFileName();
	
	public abstract String getSRBConfigurationFile();

	//not implemented
	@Override
	public VerificationRecord verify(Object candidate,
			List<byte[]> signatures, Map<String, Object> userData)
			throws DetachedSignatureNotSupportedVerificationException {
		// Detached signatures are rejected for every input.
		throw new DetachedSignatureNotSupportedVerificationException("Detached signatures of this type are not supported yet");
	}
}
