package at.asit.formatdetection.impl.asic;

import at.asit.formatdetection.AbstractFormatDetector;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Format detector for ASiC-S/ASiC-E containers: a ZIP archive whose "mimetype" entry names an ASiC media type or,
 * lacking a "mimetype" entry, that holds signatures in META-INF. It is signed if META-INF holds a signature file.
 */
public class ASICFormatDetector extends AbstractFormatDetector {

	private static final String MIMETYPE_PREFIX = "application/vnd.etsi.asic-";

	private final Logger log = Logger.getLogger(this.getClass());

	public boolean accept(Object candidate) {
		if (!(candidate instanceof byte[])) {
			return false;
		}
		String mimetype = null;
		boolean signatures = false;
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream((byte[]) candidate));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				String name = entry.getName();
				if ("mimetype".equals(name)) {
					mimetype = new String(IOUtils.toByteArray(zip), StandardCharsets.US_ASCII).trim();
				} else if (name.startsWith("META-INF/") && name.toLowerCase().contains("signature")) {
					signatures = true;
				}
			}
		} catch (IOException e) {
			log.debug("Unable to read ZIP archive: " + e.getMessage());
			return false;
		} finally {
			IOUtils.closeQuietly(zip);
		}
		boolean accepted = mimetype != null ? mimetype.startsWith(MIMETYPE_PREFIX) : signatures;
		this.setSigned(accepted && signatures);
		return accepted;
	}

}
