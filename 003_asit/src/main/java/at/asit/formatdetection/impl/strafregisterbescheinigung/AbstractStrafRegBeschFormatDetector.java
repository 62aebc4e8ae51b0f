/*
 * Decides whether a candidate is a byte array holding a PDF whose extracted text fits the
 * properties profile named by the subclass through getProfileFileName. The candidate is recorded,
 * checked for type and PDF form, and its normalized text is extracted with PDF-AS after PDF-AS is
 * set up from the configured resource path. The profile file then switches on optional checks:
 * ordered constant text through Profile, and a procedure string between a label and the next
 * signature entry. Acceptance finally needs both the issuer and serial number strings, and the
 * result is stored with setSigned.
 */
package at.asit.formatdetection.impl.strafregisterbescheinigung;

import at.asit.formatdetection.AbstractFormatDetector;
import at.asit.formatdetection.client.FormatDetectionClientException;
import at.asit.verifysignaturetool.config.Configuration;
import at.gv.egiz.pdfas.deprecated.impl.input.ByteArrayPdfDataSourceImpl;
import at.iaik.commons.util.IOUtil;
import at.iaik.commons.util.MiscUtil;
import at.iaik.commons.util.PDFUtil;
import at.knowcenter.wag.deprecated.egov.egiz.PdfAS;
import at.knowcenter.wag.deprecated.egov.egiz.cfg.SettingsReader;
import at.knowcenter.wag.deprecated.egov.egiz.exceptions.PresentableException;

import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * format detector for "strafregisterbescheinigung" files.
 */
public abstract class AbstractStrafRegBeschFormatDetector extends AbstractFormatDetector {

	private Logger log = Logger.getLogger(this.getClass());
	public synchronized boolean accept(Object candidate) throws FormatDetectionClientException {

		String cfgFile = getProfileFileName();

		// The candidate is recorded before any check, so rejected input is stored too.
		setProcessedData(candidate);

		if(candidate == null || !(candidate instanceof byte[]))
		{
			return false;
		}
		final byte[] documentData = (byte[]) candidate;

		// check if Pdf
		if(!PDFUtil.isPDF(documentData)){
			return false;
		}

		// check if Pdf is the "correct" one (containing the necessary text stuff)

		// initialize PdfAs
		String pdfasDir = MiscUtil.removeSucceedingSlash(Configuration.getPDFASConfiguration("resource.path"));
		// This changes the process-wide user.dir property to the PDF-AS resource directory before
		// the PDF-AS settings are initialized from it.
		System.setProperty("user.dir", pdfasDir);

		SettingsReader.initializeForWeb(pdfasDir);

		// get the text from the pdf
		String extractedText = null;
		try{
			// Any PresentableException from extraction rejects the document rather than
			// propagating.
			extractedText = PdfAS.extractNormalizedTextTextual(new ByteArrayPdfDataSourceImpl(documentData));
			log.trace("extracted text: \"" + extractedText + "\"");
		}catch(PresentableException pex){
			log.warn("Unable to extract text from given PDF");
			return false;
		}

		// initialize profile
		Properties prop = new Properties();
        try {
        	prop.load(IOUtil.getResourceAsStream(cfgFile));
        } catch (IOException e) {
        	log.warn("Unable to read profile from config file.");
            return false;
        }

        // select profile used for identification
        String idByProfile = prop.getProperty("identify_by_profile");
        String idByVerfahren = prop.getProperty("identify_by_verfahren");

        String profile = prop.getProperty("define_profile");
        String verfahren = prop.getProperty("define_verfahren");
        String verfahrenLabel = prop.getProperty("define_verfahren_label");
        String nextEntry = prop.getProperty("define_next_entry_in_signature");
        String aussteller = prop.getProperty("define_aussteller");
        String serialnumber = prop.getProperty("define_serialnumber");

        boolean accepted = false;
        // Each identify flag takes effect only when its value is exactly "on"; any other value
        // skips that check.
        if (idByProfile.equals("on")) {
			Profile srbProfile = new Profile(profile, cfgFile);
			accepted = srbProfile.matches(extractedText);
			if(accepted == false){
				log.debug("SRB profile does not match the extracted text.");
				return false;
			}
        }

        // check "verfahren" and Aussteller stuff
        if (idByVerfahren.equals("on")) {
	        // The last occurrence of the label is used, so an earlier mention of the same label is
	        // ignored.
	        int indexVerfahren = extractedText.lastIndexOf(verfahrenLabel);
	        if(indexVerfahren < 0){
	        	log.debug("\"verfahren\" not found.");
	        	return false;
	        }
	        // The offset is relative to the substring, so it is a length from indexVerfahren. For
	        // example, with the label at 100 and the next entry 40 characters later, the target
	        // below is characters 100 to 139.
	        int indexNextEntry = extractedText.substring(indexVerfahren).indexOf(nextEntry);
	        if(indexNextEntry < 0){
	        	log.debug("Next signature table entry not found.");
	        	return false;
	        }

			String targetString = extractedText.substring(indexVerfahren, indexVerfahren + indexNextEntry);
			if(targetString.contains(verfahren)){
				accepted = true;
			}else{
				accepted = false;
			}
			if(accepted == false){
				log.debug("TargetString not found.");
	        	return false;
			}
        }
		// Reaching this line means every enabled check passed, so the result now depends only on
		// both strings occurring anywhere in the text.
		accepted = extractedText.contains(aussteller) && extractedText.contains(serialnumber);

		if(accepted == false){
			log.debug("Aussteller \"" + aussteller + "\" / Serialnumber \"" + serialnumber+ "\" not found.");
		}

		setSigned(accepted);
		return accepted;
	}

	/**
	 * @return resource path of the profile configuration file
	 */
    public abstract String getProfileFileName();

}
