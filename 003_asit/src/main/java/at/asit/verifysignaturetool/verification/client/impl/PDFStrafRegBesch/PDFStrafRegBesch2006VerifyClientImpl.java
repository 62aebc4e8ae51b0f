/*
 * Supplies the 2006 variant's settings to AbstractStrafRegBeschVerifyClient through four getters
 * that return fixed strings. Its template id, SRB file and label match the default variant, so
 * only the profile file and its detector class differ.
 */
package at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch;

import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBesch2006FormatDetector;
import at.asit.verifysignaturetool.verification.client.AbstractStrafRegBeschVerifyClient;
import at.iaik.commons.util.MiscUtil;

/**
 * 2006 implementation of {@link AbstractStrafRegBeschVerifyClient}.
 */
public class PDFStrafRegBesch2006VerifyClientImpl extends AbstractStrafRegBeschVerifyClient {

	private final String PROFILE_CONFIG = "profile2006.properties";
	private final String SRB_CONFIG = "srb_config.file";
	/**
	 * Identical to the default variant's template id, so the two clients cannot be told apart by
	 * this value alone.
	 */
	private static final String TEMPLATE_ID = "Strafregisterbescheinigung";
	private final String LABEL_URL_INFO = "Signaturprüfung kann unter folgender URL abgerufen werden:";

	@Override
	public String getProfileFileName() {
		// The 2006 detector class, not this client class, is passed with the file name to
		// MiscUtil.prependPackagePath.
		return MiscUtil.prependPackagePath(
				PDFStrafRegBesch2006FormatDetector.class, PROFILE_CONFIG);
	}

	@Override
	public String getSRBConfigurationFile() {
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
