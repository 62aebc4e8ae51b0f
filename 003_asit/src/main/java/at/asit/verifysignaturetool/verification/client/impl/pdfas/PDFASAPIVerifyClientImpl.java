/*
 * Supplies the PDF-AS verify client with its input by wrapping the candidate's raw bytes as a
 * binary data source tagged with the PDF MIME type.
 */
package at.asit.verifysignaturetool.verification.client.impl.pdfas;

import at.asit.verifysignaturetool.VerificationException;
import at.gv.egiz.pdfas.deprecated.api.io.DataSource;
import at.gv.egiz.pdfas.deprecated.io.ByteArrayDataSource;

import org.apache.log4j.Logger;

public class PDFASAPIVerifyClientImpl extends PDFASAPIVerifyClient {
	private final Logger log = Logger.getLogger(getClass());

	@Override
	protected DataSource getDataSource(Object candidate)
			throws VerificationException {
		// The candidate must be a byte array; any other object throws ClassCastException here
		// instead of a VerificationException.
		return new ByteArrayDataSource((byte[]) candidate, "application/pdf");
	}

}
