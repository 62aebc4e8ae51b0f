package at.asit.formatdetection.impl;

import at.asit.formatdetection.AbstractBinaryFormatDetector;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Format detector for PDF documents (header "%PDF"). A PDF holding Adobe/PAdES signature dictionaries or
 * PDF-AS signature blocks is taken as signed.
 */
public class PDFFormatDetector extends AbstractBinaryFormatDetector {

	private static final Logger LOG = Logger.getLogger(PDFFormatDetector.class);

	private static final byte[] HEADER = { '%', 'P', 'D', 'F' };

	/**
	 * The signature method URN every PDF-AS signature block names (e.g. "urn:pdfsigfilter:bka.gv.at:text:v1.1.0").
	 */
	private static final String PDFAS_METHOD_URN = "urn:pdfsigfilter:";

	static final int SIGNATURE_DICTIONARIES = 0;
	static final int PDFAS_SIGNATURE_BLOCKS = 1;

	public byte[] provideHeaderIdBytes() {
		return HEADER;
	}

	@Override
	public boolean accept(Object candidate) {
		if (!super.accept(candidate)) {
			return false;
		}
		boolean[] signatures = findSignatures((byte[]) candidate);
		this.setSigned(signatures != null && (signatures[SIGNATURE_DICTIONARIES] || signatures[PDFAS_SIGNATURE_BLOCKS]));
		return true;
	}

	/**
	 * @param candidate The candidate.
	 * @param kind SIGNATURE_DICTIONARIES or PDFAS_SIGNATURE_BLOCKS.
	 * @return True if the candidate is a PDF holding signatures of the given kind and none of the other.
	 */
	static boolean holdsOnly(Object candidate, int kind) {
		if (!(candidate instanceof byte[])) {
			return false;
		}
		boolean[] signatures = findSignatures((byte[]) candidate);
		return signatures != null && signatures[kind] && !signatures[1 - kind];
	}

	/**
	 * Reads a PDF and tells which kinds of signatures it holds.
	 * @param pdf The PDF document.
	 * @return { holds signature dictionaries, holds PDF-AS signature blocks } or null if the PDF cannot be read.
	 */
	static boolean[] findSignatures(byte[] pdf) {
		PDDocument document = null;
		try {
			document = PDDocument.load(pdf);
			boolean dictionaries = !document.getSignatureDictionaries().isEmpty();
			boolean blocks = new PDFTextStripper().getText(document).contains(PDFAS_METHOD_URN);
			return new boolean[] { dictionaries, blocks };
		} catch (IOException e) {
			LOG.warn("Unable to read PDF: " + e.getMessage());
			return null;
		} finally {
			if (document != null) {
				try {
					document.close();
				} catch (IOException e) {
					LOG.warn(e.getMessage());
				}
			}
		}
	}

}
