/*
 * Stand-in for PDF-AS 3's at.gv.egiz.pdfas.deprecated.api.io.DataSource: data with its
 * mime type.
 */
package at.gv.egiz.pdfas.deprecated.api.io;

public interface DataSource {

  byte[] getAsByteArray();

  String getMimeType();
}
