/*
 * Supplies the PDF-AS verify client with text input: the candidate's raw bytes are decoded as
 * UTF-8 and passed on as a string-based data source rather than a binary PDF.
 */
package at.asit.verifysignaturetool.verification.client.impl.pdfas;

import at.asit.verifysignaturetool.VerificationException;
import at.gv.egiz.pdfas.deprecated.api.io.DataSource;
import at.gv.egiz.pdfas.deprecated.io.StringTextBasedDataSource;

import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

public class PDFASAPIVerifyClientImplTextual extends PDFASAPIVerifyClient {
	private final Logger log = Logger.getLogger(getClass());

	@Override
	protected DataSource getDataSource(Object candidate)
			throws VerificationException {
		try {
			// The candidate must be a byte array; bytes that are not valid UTF-8 are replaced with
			// substitute characters rather than rejected.
			return new StringTextBasedDataSource(new String(
					(byte[]) candidate, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// The checked encoding exception is rewrapped so callers only see the
			// VerificationException this override declares.
			throw new VerificationException(e);
		}
	}

}
