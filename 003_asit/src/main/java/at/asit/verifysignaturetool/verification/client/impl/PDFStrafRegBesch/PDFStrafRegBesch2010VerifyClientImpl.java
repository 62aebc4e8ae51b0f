/*
 * Gives the 2010 form variant the same four accessors as the 2008 client, using constant values.
 * Only the profile file, the detector class used for path resolution and the template id differ
 * from the 2008 client.
 */
package at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch;

import at.asit.formatdetection.impl.strafregisterbescheinigung.PDFStrafRegBesch2010FormatDetector;
import at.asit.verifysignaturetool.verification.client.AbstractStrafRegBeschVerifyClient;
import at.iaik.commons.util.MiscUtil;

/**
 * 2010 implementation of {@link AbstractStrafRegBeschVerifyClient}.
 */
public class PDFStrafRegBesch2010VerifyClientImpl extends AbstractStrafRegBeschVerifyClient {

	/**
	 * Resolved relative to the 2010 detector's package, so this name must match a resource placed
	 * there.
	 */
	private final String PROFILE_CONFIG = "profile2010.properties";
	private final String SRB_CONFIG = "srb_config.file";
	private static final String TEMPLATE_ID = "Strafregisterbescheinigung2010";
	/**
	 * German label text, returned unchanged by getLabelURLInfo and identical to the 2008 client's
	 * label.
	 */
	private final String LABEL_URL_INFO = "Informationen zur Prüfung der elektronischen Signatur finden Sie unter:";

	@Override
	public String getProfileFileName() {
		return MiscUtil.prependPackagePath(PDFStrafRegBesch2010FormatDetector.class,
				PROFILE_CONFIG);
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
