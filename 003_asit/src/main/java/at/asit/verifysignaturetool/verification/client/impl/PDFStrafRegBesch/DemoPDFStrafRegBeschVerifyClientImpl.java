/*
 * Supplies the demo variant's settings to AbstractStrafRegBeschVerifyClient through four getters
 * that each return a fixed string. Only the profile name is built; the other three values are
 * returned unchanged.
 */
package at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch;

import at.asit.formatdetection.impl.strafregisterbescheinigung.DemoPDFStrafRegBeschFormatDetector;
import at.asit.verifysignaturetool.verification.client.AbstractStrafRegBeschVerifyClient;
import at.iaik.commons.util.MiscUtil;

/**
 * Demo implementation of {@link AbstractStrafRegBeschVerifyClient}.
 */
public class DemoPDFStrafRegBeschVerifyClientImpl extends AbstractStrafRegBeschVerifyClient {

	private final String PROFILE_CONFIG = "demo_profile.properties";
	/**
	 * Unlike the other variants, this client names its own demo SRB configuration file.
	 */
	private final String SRB_CONFIG = "srb-demo_config.file";
	private static final String TEMPLATE_ID = "Strafregisterbescheinigung-Demo";
	private final String LABEL_URL_INFO = "Signaturprüfung kann unter folgender URL abgerufen werden:";

	@Override
	public String getProfileFileName() {
		// The demo format detector class, not this client class, is passed with the file name to
		// MiscUtil.prependPackagePath.
		return MiscUtil.prependPackagePath(
			DemoPDFStrafRegBeschFormatDetector.class, PROFILE_CONFIG);
	}

	@Override
	public String getSRBConfigurationFile() {
		// Returned as the bare file name, without the package prefix the profile name receives.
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
