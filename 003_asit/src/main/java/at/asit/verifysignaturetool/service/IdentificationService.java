package at.asit.verifysignaturetool.service;

import at.asit.formatdetection.FormatDetector;
import at.asit.formatdetection.client.FormatDetectionClient;
import at.asit.formatdetection.client.FormatDetectionClientException;
import at.asit.formatdetection.client.FormatDetectionClientFactory;
import at.asit.formatdetection.client.FormatDetectionConfigurationException;
import at.asit.verifysignaturetool.IdentificationException;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

/**
 * Document type identification service to be used by Verify Signature Tool.
 */
public final class IdentificationService {
	
	private static final Logger LOG = Logger.getLogger(IdentificationService.class);

	/**
	 * Identifies the document contained in the byte array.
	 *
	 * @param fileData
	 *            the byte array (typically a file content data) to be identified.
	 * @return the document type.
	 * @throws IdentificationException
	 *             In case of errors detecting or identifying the document type.
	 */
	public static FormatDetector identify(byte[] fileData)
	throws IdentificationException {

		StopWatch sw = new StopWatch();
		sw.start();

		FormatDetectionClient fdClient;

		try {
			fdClient = FormatDetectionClientFactory.createFormatDetectionClient();
		} catch (FormatDetectionConfigurationException e) {
			throw new IdentificationException(e);
		}

		LOG.debug("Initiating document type detection...");

		FormatDetector result;

		try {
			result = fdClient.detectFormat(fileData);
		} catch (FormatDetectionClientException e) {
			throw new IdentificationException(e);
		}

		sw.stop();

		long time = sw.getTime();

		LOG.debug("Document type detection finished within " + time + "ms (Document type = \"" + result.getId() + "\").");

		return result;		
	}

	/**
	 * Constructor. Prevents instantiation.
	 */
	private IdentificationService() { }
}
