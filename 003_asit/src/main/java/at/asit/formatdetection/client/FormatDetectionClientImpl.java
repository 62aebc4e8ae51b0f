/*
 * Identifies a document's format by walking a tree of FormatDetector objects depth first, starting
 * from a clone of the configured root. Each detector that accepts the input is pushed on a history
 * stack, and the search then moves to its children, so the stack holds the accepting path from the
 * root down to the most specific detector. detectFormat returns the top of that stack, while
 * detectHistory returns the whole path, times the run and logs it.
 */
package at.asit.formatdetection.client;

import at.asit.formatdetection.FormatDetector;
import at.asit.formatdetection.FormatDetectorUtils;
import at.asit.verifysignaturetool.util.VerificationUtil;

import java.util.Iterator;
import java.util.Stack;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.log4j.Logger;

public final class FormatDetectionClientImpl implements FormatDetectionClient {

  private FormatDetector rootFormatDetector;
  private static Logger log = Logger.getLogger(FormatDetectionClientImpl.class);
  private String formatDetectionConfigURI;

  /**
   * The root is required because every detection starts from a clone of it.
   */
  protected FormatDetectionClientImpl(FormatDetector rootFormatDetector) {
    if (rootFormatDetector == null) {
      throw new NullPointerException("Provided rootFormatDetector must not be null.");
    }
    this.rootFormatDetector = rootFormatDetector;
  }

  @Override
  public FormatDetector detectFormat(byte[] documentData) throws FormatDetectionClientException {
    // detectHistory throws instead of returning an empty stack, so peek here cannot fail on an
    // empty history.
    Stack<FormatDetector> history = detectHistory(documentData);

    return history.peek();
  }


  public String getFormatDetectionConfigURI() {
    return formatDetectionConfigURI;
  }

  void setFormatDetectionConfigURI(String formatDetectionConfigURI) {
    this.formatDetectionConfigURI = formatDetectionConfigURI;
  }

  public Stack<FormatDetector> detectHistory(byte[] documentData) throws FormatDetectionClientException {
    if (documentData == null || documentData.length == 0) {
      throw new FormatDetectionClientException("Provided document is null or empty.");
    }

    Stack<FormatDetector> history = new Stack<FormatDetector>();

    // measure Time
    StopWatch sw = new StopWatch();
    sw.start();

    /* *****************************
     * FORMAT DETECTION LOOP
     * *****************************/
    FormatDetector rootFormatDetectorCopy = FormatDetectorUtils.clone(rootFormatDetector);
    // Detection runs on the clone, so the configured root is never the object handed to accept.
    detectFormat(documentData, rootFormatDetectorCopy, history);

    sw.stop();
    // The stack is empty only when the root itself rejects the data.
    if (history.isEmpty()) {
      throw new FormatDetectionClientException("Format of provided document could not be detected.");
    }
    if (history.peek() != null) {
      // Only the deepest accepting detector receives the elapsed milliseconds.
      history.peek().setDetectionDurationTime(sw.getTime());
    }

    if (log.isDebugEnabled()) {
      StringBuffer buffer = new StringBuffer();
      StringBuffer indent = new StringBuffer();
      // A Stack iterates from bottom to top, so the root is logged first and each deeper detector
      // follows one space further in, prefixed with "-> ".
      Iterator<FormatDetector> it = history.iterator();

      buffer.append("Result of document detection:\n");
      while (it.hasNext()) {
        buffer.append(indent).append((indent.length() != 0 ? "-> " : ""))
            .append(VerificationUtil.getDocTypeString(it.next()));

        if (it.hasNext()) {
          buffer.append("\n");
          indent.append(" ");
        }
      }
      log.debug("detectHistory:" + buffer.toString());
    }
    return history;
  }


  /**
   * Returns the deepest accepting detector below formatDetector, or null when formatDetector
   * rejects the candidate, in which case nothing is pushed. Children are tried in order, and the
   * first non-null result ends the loop, so later siblings are not tested.
   */
  private static FormatDetector detectFormat(Object candidate, FormatDetector formatDetector, Stack<FormatDetector> history) throws FormatDetectionClientException {
    log.debug("Testing \"" + formatDetector.getClass().getName() + "\"...");

    FormatDetector acceptingDetector = null;
    String currentWorkingDir = System.getProperty("user.dir");

    if (formatDetector.accept(candidate)) {
      System.setProperty("user.dir", currentWorkingDir); // restore current working directory in case the detector changed it
      acceptingDetector = formatDetector;
      history.push(acceptingDetector);

      if (formatDetector.getChildren() != null) {
        Iterator<FormatDetector> childIterator = formatDetector.getChildren().iterator();
        while (childIterator.hasNext()) {
          // A child gets the parent's processed data when the parent set any; otherwise it gets
          // the same candidate the parent accepted.
          FormatDetector result = detectFormat(acceptingDetector.getProcessedData() != null ? acceptingDetector.getProcessedData() : candidate, childIterator.next(), history);
          if (result != null) {
            acceptingDetector = result;
            break;
          }
        }
      }
    }

    // The directory is restored here as well, covering the rejecting path and any change made by
    // the children.
    System.setProperty("user.dir", currentWorkingDir); // restore current working directory in case a detector changed it
    return acceptingDetector;
  }

}
