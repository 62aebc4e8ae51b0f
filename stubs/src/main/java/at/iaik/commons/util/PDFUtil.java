/*
 * Stand-in for IAIK's at.iaik.commons.util.PDFUtil: recognizing PDF data; XML to PDF through an XSL-FO
 * stylesheet with Apache FOP.
 */
package at.iaik.commons.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

public final class PDFUtil {

  private static final byte[] PDF_HEADER = "%PDF-".getBytes(StandardCharsets.US_ASCII);

  private PDFUtil() {
  }

  /** True if the data starts with the PDF header "%PDF-". */
  public static boolean isPDF(byte[] data) {
    if (data == null || data.length < PDF_HEADER.length) {
      return false;
    }
    for (int i = 0; i < PDF_HEADER.length; i++) {
      if (data[i] != PDF_HEADER[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * The PDF that FOP renders from the XML transformed by the XSL-FO stylesheet; FOP is set up by the
   * user configuration file (or its defaults when null), accessibility makes a tagged PDF.
   */
  public static byte[] toPDF(byte[] xml, byte[] xslFO, File userConfig, boolean accessibility) throws PDFException {
    try {
      FopFactory fopFactory = userConfig != null ? FopFactory.newInstance(userConfig)
          : FopFactory.newInstance(new File(".").toURI());
      FOUserAgent userAgent = fopFactory.newFOUserAgent();
      userAgent.setAccessibility(accessibility);
      ByteArrayOutputStream pdf = new ByteArrayOutputStream();
      TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream(xslFO))).transform(
          new StreamSource(new ByteArrayInputStream(xml)),
          new SAXResult(fopFactory.newFop(MimeConstants.MIME_PDF, userAgent, pdf).getDefaultHandler()));
      return pdf.toByteArray();
    } catch (Exception e) {
      throw new PDFException(e);
    }
  }
}
