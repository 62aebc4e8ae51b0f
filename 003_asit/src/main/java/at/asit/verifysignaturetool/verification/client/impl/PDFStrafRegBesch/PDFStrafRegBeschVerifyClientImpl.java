/*
 * Supplies the default variant's settings to AbstractStrafRegBeschVerifyClient through four
 * getters that return fixed strings. Its template id, SRB file and label are the same as the 2006
 * variant's; only the profile file and detector class set the two apart.
 */
package at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch;

import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBeschFormatDetector;
import at.asit.verifysignaturetool.verification.client.AbstractStrafRegBeschVerifyClient;
import at.iaik.commons.util.MiscUtil;

/**
 * Implementation of {@link AbstractStrafRegBeschVerifyClient} for the default profile.
 */
public class PDFStrafRegBeschVerifyClientImpl extends AbstractStrafRegBeschVerifyClient {

	private final String PROFILE_CONFIG = "profile.properties";
	private final String SRB_CONFIG = "srb_config.file";
	/**
	 * The same value as in the 2006 variant.
	 */
	private static final String TEMPLATE_ID = "Strafregisterbescheinigung";
	private final String LABEL_URL_INFO = "Signaturprüfung kann unter folgender URL abgerufen werden:";

	@Override
	public String getProfileFileName() {
		// The base format detector class is passed with the file name to
		// MiscUtil.prependPackagePath.
		return MiscUtil.prependPackagePath(PDFStrafRegBeschFormatDetector.class,
				PROFILE_CONFIG);
	}

	@Override
	public String getSRBConfigurationFile() {
		// Returned as a bare file name, with no package prefix.
		return SRB_CONFIG;
	}

	@Override
	public String getTemplateId() {
		return TEMPLATE_ID;
	}

	@Override
	public String getLabelURLInfo() {
		return LABEL_URL_INFO;
	}
}
