// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.lib.api.PdfAsFactory: PDF-AS over a configuration directory and
// the parameters of one signature.
package at.gv.egiz.pdfas.lib.api;

import at.gv.egiz.pdfas.lib.api.sign.SignParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PdfAsFactory {

	/** PDF-AS with the settings of configDir/config.properties. */
	public static PdfAs createPdfAs(File configDir) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(configDir, "config.properties"))) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read the PDF-AS configuration in " + configDir, e);
		}
		return new PdfAs(new Configuration(properties));
	}

	public static SignParameter createSignParameter(Configuration configuration, ByteArrayDataSource dataSource,
			OutputStream output) {
		return new SignParameter(dataSource, output);
	}

}
