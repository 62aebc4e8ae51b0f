// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.moa.MOAConnector: has the data signed by MOA-SS (a detached
// CreateCMSSignatureRequest, MOA namespace 20020822, as SOAP over HTTP) at moa.sign.URL with the key group
// moa.sign.KeyIdentifier of the PDF-AS configuration.
package at.gv.egiz.pdfas.moa;

import at.gv.egiz.pdfas.lib.api.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static stubs.moa.SoapServer.add;
import static stubs.moa.SoapServer.post;

public class MOAConnector {

	private static final String MOA = "http://reference.e-government.gv.at/namespace/moa/20020822#";

	private final Configuration configuration;

	public MOAConnector(Configuration configuration) {
		this.configuration = configuration;
	}

	/** The CMS signature of MOA-SS over the data (detached). */
	public byte[] sign(byte[] data) throws IOException {
		String url = configuration.getValue("moa.sign.URL");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element request = factory.newDocumentBuilder().newDocument().createElementNS(MOA, "moa:CreateCMSSignatureRequest");
			add(request, MOA, "moa:KeyIdentifier", configuration.getValue("moa.sign.KeyIdentifier"));
			Element info = add(add(request, MOA, "moa:SingleSignatureInfo", null), MOA, "moa:DataObjectInfo", null);
			info.setAttribute("Structure", "detached");
			Element dataObject = add(info, MOA, "moa:DataObject", null);
			add(add(dataObject, MOA, "moa:MetaInfo", null), MOA, "moa:MimeType", "application/pdf");
			add(add(dataObject, MOA, "moa:Content", null), MOA, "moa:Base64Content", Base64.getEncoder().encodeToString(data));

			HttpURLConnection connection = post(url, request);
			boolean fault = connection.getResponseCode() >= 400;
			Document answer;
			try (InputStream in = fault ? connection.getErrorStream() : connection.getInputStream()) {
				answer = factory.newDocumentBuilder().parse(in);
			}
			NodeList signature = answer.getElementsByTagNameNS(MOA, "CMSSignature");
			if (fault || signature.getLength() == 0) {
				throw new IOException("MOA-SS answered (HTTP " + connection.getResponseCode() + "): "
						+ answer.getDocumentElement().getTextContent().trim());
			}
			return Base64.getMimeDecoder().decode(signature.item(0).getTextContent().trim());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("CreateCMSSignatureRequest to " + url + " failed: " + e.getMessage(), e);
		}
	}

}
