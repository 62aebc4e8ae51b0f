package at.asit.verifysignaturetool.util.rawpdfreader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSObjectKey;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdfparser.PDFParser;

/**
 * Extended version of the PDFParser class. Parses every object listed in the xref table
 * and drops objects that could not be parsed.
 */
public class NonSequentialPDFParserExtension extends PDFParser {

  private static final Logger LOGGER = Logger.getLogger(NonSequentialPDFParserExtension.class);

  /**
   * Constructs parser for the given input stream.
   *
   * @throws java.io.IOException if something went wrong
   */
  public NonSequentialPDFParserExtension(InputStream input)
      throws IOException {
    super(new RandomAccessBuffer(input));
  }

  /**
   * Extension of the original parser initialization.
   */
  public void initXrefTrailer() {
    document.addXRefTable(xrefTrailerResolver.getXrefTable());
  }

  /**
   * Overwritten version of the parser's initialParse method, which additionally parses
   * all objects of the xref table.
   *
   * @throws java.io.IOException if something went wrong
   */
  @Override
  protected void initialParse() throws IOException {
    super.initialParse();
    for (COSObjectKey key : xrefTrailerResolver.getXrefTable().keySet()) {
      COSObject obj = document.getObjectFromPool(key);
      if (obj.getObject() == null) {
        try {
          parseObjectDynamically(obj, false);
        } catch (IOException e) {
          LOGGER.debug("Unable to parse " + obj, e);
        }
      }
    }

    // Remove objects that could not be parsed
    for (COSObject obj : document.getObjects()) {
      if (obj.getObject() == null) {
        document.removeObject(new COSObjectKey(obj));
      }
    }
  }
}
