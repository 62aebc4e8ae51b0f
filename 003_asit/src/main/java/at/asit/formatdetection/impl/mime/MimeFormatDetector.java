/*
 * Accepts a candidate as MIME data when it is a byte array the CMS utility parses as MIME, and
 * then records in the base class whether it is signed S/MIME.
 */
package at.asit.formatdetection.impl.mime;

import at.asit.formatdetection.AbstractFormatDetector;
import at.asit.formatdetection.client.FormatDetectionClientException;
import at.iaik.commons.util.CMSUtil;
import at.iaik.commons.util.CMSUtilException;

import java.io.IOException;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * Format detector for MIME data.
 */
public class MimeFormatDetector extends AbstractFormatDetector {

	private final Logger log = Logger.getLogger(this.getClass());

	@Override
	public boolean accept(Object candidate) throws FormatDetectionClientException {
		if (candidate == null || !(candidate instanceof byte[])) {
			return false;
		}

		// Errors are only logged: if isMime throws, the result stays false, but if only the signed
		// check throws, true is returned and the signed flag is left as before.
		boolean isMime = false;
		try {
			isMime = CMSUtil.isMime((byte[]) candidate);
			if (isMime) {
				super.setSigned(CMSUtil.isSignedSMime((byte[]) candidate));
			}
		} catch (MessagingException e) {
			log.error(e);
		} catch (IOException e) {
			log.error(e);
		} catch (CMSUtilException e) {
			log.error(e);
		}
		return isMime;
	}

}
