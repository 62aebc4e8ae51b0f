// Stand-in for PDF-AS 4's at.gv.egiz.pdfas.moa.MOAConnector: has the data signed by MOA-SS (a detached
// CreateCMSSignatureRequest, MOA namespace 20020822, as SOAP over HTTP) at moa.sign.URL with the key group
// moa.sign.KeyIdentifier of the PDF-AS configuration.
package at.gv.egiz.pdfas.moa;

import at.gv.egiz.pdfas.lib.api.Configuration;
import at.iaik.commons.moa.sp.multipart.MOASPClient;

import java.io.IOException;
import java.util.Base64;

import org.w3c.dom.Element;

import static stubs.moa.MoaSP.MOA;
import static stubs.moa.SoapServer.add;

public class MOAConnector {

	private final Configuration configuration;

	public MOAConnector(Configuration configuration) {
		this.configuration = configuration;
	}

	/** The CMS signature of MOA-SS over the data (detached). */
	public byte[] sign(byte[] data) throws IOException {
		String url = configuration.getValue("moa.sign.URL");
		try {
			Element request = MOASPClient.newRequest("moa:CreateCMSSignatureRequest");
			add(request, MOA, "moa:KeyIdentifier", configuration.getValue("moa.sign.KeyIdentifier"));
			Element info = add(add(request, MOA, "moa:SingleSignatureInfo", null), MOA, "moa:DataObjectInfo", null);
			info.setAttribute("Structure", "detached");
			Element dataObject = add(info, MOA, "moa:DataObject", null);
			add(add(dataObject, MOA, "moa:MetaInfo", null), MOA, "moa:MimeType", "application/pdf");
			add(add(dataObject, MOA, "moa:Content", null), MOA, "moa:Base64Content", Base64.getEncoder().encodeToString(data));
			Element signature = MOASPClient.send(url, request, "CMSSignature", "MOA-SS");
			return Base64.getMimeDecoder().decode(signature.getTextContent().trim());
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("CreateCMSSignatureRequest to " + url + " failed: " + e.getMessage(), e);
		}
	}

}
