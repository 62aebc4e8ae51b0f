/*
 * Holds one revision of a PDF: the loaded PDFBox document, its length, and its signature fields
 * ordered by an integer key.
 */
package at.asit.verifysignaturetool.util.rawpdfreader;

import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

/**
 * Stores one version of a PDF document.
 */
public class PDFVersion {
  private PDDocument document = null;
  private int docLength = 0;
  /**
   * A TreeMap keeps entries in ascending key order; a map passed to the setter replaces it and
   * keeps only its own ordering.
   */
  private Map<Integer, PDSignatureField> sigFieldsOrdered = new TreeMap<>();

  public PDFVersion(PDDocument document, int docLength) {
    this.document = document;
    this.docLength = docLength;
  }

  public int getDocLength() {
    return docLength;
  }

  public PDDocument getDocument() {
    return document;
  }

  /**
   * Returns the live map, so changes by callers alter this object's state.
   */
  public Map<Integer, PDSignatureField> getSigFieldsOrdered() {
    return sigFieldsOrdered;
  }

  public void setSigFieldsOrdered(Map<Integer, PDSignatureField> sigFieldsOrdered) {
    this.sigFieldsOrdered = sigFieldsOrdered;
  }
}
