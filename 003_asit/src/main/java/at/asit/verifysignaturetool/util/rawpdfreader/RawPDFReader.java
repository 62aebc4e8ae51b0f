package at.asit.verifysignaturetool.util.rawpdfreader;

import com.google.common.collect.Iterables;
import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Reads and parses the versions of a binary pdf document.
 * <p>
 * The versions of a PDF are separated by %%EOF markers.
 * For linearized PDFs, the first %%EOF marker is ignored.
 * <p>
 * In order to read the document versions separately, the document is cut at the byte position of a %%EOF marker,
 * so each version including all previous versions is read from its own stream.
 */
public class RawPDFReader implements AutoCloseable {

  private static final Logger LOGGER = Logger.getLogger(RawPDFReader.class);

  private static final byte[] PATTERN_EOF = {'%', '%', 'E', 'O', 'F'};
  private static final byte[] PATTERN_LINEARIZED = {'/', 'L', 'i', 'n', 'e', 'a', 'r', 'i', 'z', 'e', 'd'};

  private final List<PDFVersion> parsedPDFVersions = new ArrayList<>();

  // Contains signature field names of signatures covering the whole document version
  private final List<String> signatureCoversDoc = new ArrayList<>();

  private boolean docChangedAfterLastSig = false;

  public RawPDFReader(byte[] pdf) throws IOException {

    PDDocument document = null;
    PDFVersion pdfVersion;
    int docLength;
    List<PDSignatureField> sigFields;
    Map.Entry<Integer, PDSignatureField> sig;
    Map<Integer, PDSignatureField> sigFieldsOrdered;
    final boolean isLinearized;


    // Linearization is detected only from the first 1024 bytes, or fewer for shorter files.
    isLinearized = !KMP.indexOf(pdf, Math.min(1024, pdf.length), PATTERN_LINEARIZED, false).isEmpty();
    final List<Integer> versionEndOffsets = KMP.indexOf(pdf, pdf.length, PATTERN_EOF, true);
    if (versionEndOffsets.isEmpty()) {
      throw new IOException("Invalid PDF file. No EOF marker.");
    }

    // The first marker is dropped only if another remains, so a linearized file always keeps at
    // least one version.
    if (isLinearized && versionEndOffsets.size() > 1) {
      versionEndOffsets.remove(0);
    }

    LOGGER.debug("PDF len: " + pdf.length + " bytes, linearized: " + isLinearized +
        ", " + versionEndOffsets.size() + " versions.");

    // From last to first version
    for (int version = versionEndOffsets.size(); version-- > 0;) {
      // A marker at offset 1000 gives 1005, then 1006 or 1007 once the trailing line break is
      // included.
      docLength = versionEndOffsets.get(version) + PATTERN_EOF.length;

      // Including line separator
      if (docLength < pdf.length) {
        // Two byte line separator
        if (docLength + 1 < pdf.length && pdf[docLength] == '\r' && pdf[docLength + 1] == '\n') {
          docLength += 2;
        } else if (pdf[docLength] == '\r' || pdf[docLength] == '\n') {
          docLength++;
        }
      }

      document = getPDDocumentFromStream(pdf, docLength);

      try {
        pdfVersion = new PDFVersion(document, docLength);
        sigFields = document.getSignatureFields();
        sigFieldsOrdered = new TreeMap<>();
        for (PDSignatureField sigField : sigFields) {
          final PDSignature signature = sigField.getSignature();
          if (signature != null) {
            final int[] byteRange = signature.getByteRange();
            // Key is the end offset of the signed bytes. [0,100,200,50] gives 250. Two signatures
            // ending at the same offset keep only the later one.
            sigFieldsOrdered.put(byteRange[2] + byteRange[3], sigField);
          }
        }
        pdfVersion.setSigFieldsOrdered(sigFieldsOrdered);

        parsedPDFVersions.add(pdfVersion);
        // The document now belongs to pdfVersion and is closed in close(), not by the finally
        // block.
        document = null;

        if (sigFieldsOrdered.isEmpty()) {
          return;
        }

        // Check whether the last signature covers the whole document version
        sig = Iterables.getLast(sigFieldsOrdered.entrySet());
        // This signature covers this version, so the previous version is checked next.
        if (sig.getKey() == docLength) {
          LOGGER.debug("Signature " + sig.getValue().getPartialName() + " covers whole document.");
          signatureCoversDoc.add(sig.getValue().getPartialName());
          continue;
        }

        // Only the newest version can mark the document as modified after the last signature.
        if (version == versionEndOffsets.size() - 1 && !sigFieldsOrdered.containsKey(docLength)) {
          // Last version, not a signature. Document has been changed after last signature
          docChangedAfterLastSig = true;
          LOGGER.debug("Document has been modified after last signature.");
        }
        return;

      } finally {
        if (document != null) {
          document.close();
        }
      }
    }
  }

  @Override
  public void close() throws Exception {
    for (PDFVersion pdfVersion : parsedPDFVersions) {
      if (pdfVersion.getDocument() != null) {
        pdfVersion.getDocument().close();
      }
    }
  }

  /**
   * Puts the specified amount of Bytes from the pdf file in a stream and reads its content as PDDocument.
   */
  private PDDocument getPDDocumentFromStream(byte[] pdf, int docLength) throws IOException {
    // The slice cuts the parser off at this version's end, so it sees this and all earlier
    // revisions only.
    try (InputStream pdfStream = ByteSource.wrap(pdf).slice(0, docLength).openStream()) {
      NonSequentialPDFParserExtension parser = new NonSequentialPDFParserExtension(pdfStream);
      parser.parse();
      final PDDocument document = parser.getPDDocument();
      parser.initXrefTrailer();

      return document;
    }
  }

  public List<PDFVersion> getParsedPDFVersions() {
    return parsedPDFVersions;
  }

  public List<String> getSignatureCoversDoc() {
    return signatureCoversDoc;
  }

  public boolean isDocChangedAfterLastSig() {
    return docChangedAfterLastSig;
  }
}
