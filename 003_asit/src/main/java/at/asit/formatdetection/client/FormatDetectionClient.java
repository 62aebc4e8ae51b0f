package at.asit.formatdetection.client;

import at.asit.formatdetection.FormatDetector;

/**
* Client interface for detecting a document format.
 */
public interface FormatDetectionClient {
  /**
   * Detects the format of the provided document data basing
   * on the configuration of the client.
   *
   * @param  documentData the document data
   * @return 							a FormatDetector representing the format of the provided document data.
   * @throws FormatDetectionClientException  if document data can not be
   * 																				 interpreted or the checks do not succeed.
   */
  public FormatDetector detectFormat(byte[] documentData) throws FormatDetectionClientException;

}
