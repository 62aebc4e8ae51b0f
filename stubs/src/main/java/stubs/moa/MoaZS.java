/*
 * Stand-in for the MOA-ZS delivery server, app2mzs operation DeliveryRequest (namespace moazs10):
 * checks the request (sender profile and key, receiver, AppDeliveryID, a known DeliveryQuality,
 * at least one document), files the documents under outbox/<MZS id>/ and answers a DeliveryResponse
 * with PartialSuccess and the new MZS id (Error with code and text for bad input). After the delay
 * it posts the result (a DeliveryResponse with Success, or Error if the documents could not be
 * filed) in a SOAP envelope to the configured notifier URL (the asit MOAZSNotifierService).
 */
package stubs.moa;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MoaZS extends SoapServer {

	static final String MZS = "http://reference.e-government.gv.at/namespace/moazs10/app2mzs#";

	protected File outbox_;
	protected String notifier_;
	protected long delay_;

	public MoaZS(File outbox, String notifierURL, long delayMillis) {
		outbox_ = outbox;
		notifier_ = notifierURL;
		delay_ = delayMillis;
	}

	protected Element answer(Element req, Document res) throws Exception {
		Element sender = firstChild(req, "Sender"), meta = firstChild(req, "MetaData");
		final String app = meta == null || text(meta, "AppDeliveryID") == null ? "" : text(meta, "AppDeliveryID");
		String error = sender == null || text(sender, "ProfileID") == null || text(sender, "SignatureKeyID") == null
				? "Sender ProfileID and SignatureKeyID are required"
				: firstChild(req, "Receiver") == null ? "Receiver is required"
				: app.length() == 0 ? "AppDeliveryID is required"
				: !Arrays.asList("RSa", "nonRSa", "R", "R+", "RS", "RS+").contains(text(meta, "DeliveryQuality"))
						? "Unknown DeliveryQuality: " + text(meta, "DeliveryQuality")
				: children(req, "Payload").isEmpty() && firstChild(req, "XMLDocument") == null ? "No document to deliver" : null;
		if (error != null)
			return response(res, "Error", app, "", "400", error);
		final String mzs = "MZS" + UUID.randomUUID().toString().replace("-", "");
		final File dir = new File(outbox_, mzs);
		final Document request = standalone(req);
		new Thread() {
			public void run() {
				Document doc = newDocument();
				Element result;
				try {
					Thread.sleep(delay_);
					file(request.getDocumentElement(), dir);
					result = response(doc, "Success", app, mzs, null, null);
				} catch (Exception e) {
					result = response(doc, "Error", app, mzs, "500", "Documents could not be filed: " + e);
				}
				post(result);
			}
		}.start();
		return response(res, "PartialSuccess", app, mzs, null, null);
	}

	static void file(Element req, File dir) throws Exception {
		dir.mkdirs();
		Element xml = firstChild(req, "XMLDocument");
		if (xml != null)
			write(new File(dir, text(xml, "FileName") == null ? "document.xml" : new File(text(xml, "FileName")).getName()),
					serialize(standalone(firstChild(firstChild(xml, "XMLContent"), null))));
		for (Element payload : children(req, "Payload")) {
			Element doc = firstChild(payload, null);
			String name = new File(text(doc, "FileName")).getName();
			if ("BinaryDocument".equals(doc.getLocalName()))
				write(new File(dir, name), Base64.getMimeDecoder().decode(text(doc, "Base64Content")));
			else
				write(new File(dir, name + ".url"), text(doc, "URL").getBytes("UTF-8"));
		}
	}

	static void write(File f, byte[] data) throws Exception {
		OutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	static Element response(Document doc, String type, String app, String mzs, String code, String text) {
		Element root = doc.createElementNS(MZS, "mzs:DeliveryResponse");
		declare(root, "mzs", MZS);
		Element r = add(root, MZS, "mzs:" + type, null);
		add(r, MZS, "mzs:AppDeliveryID", app);
		add(r, MZS, "mzs:MZSDeliveryID", mzs);
		if (code != null) {
			add(r, MZS, "mzs:Code", code);
			add(r, MZS, "mzs:Text", text);
		}
		return root;
	}

	/** Posts the result in a SOAP envelope to the notifier URL. */
	void post(Element result) {
		if (notifier_ == null)
			return;
		try {
			HttpURLConnection conn = post(notifier_, result);
			if (conn.getResponseCode() != 200)
				System.err.println("MOA-ZS stand-in: notifier answered " + conn.getResponseCode());
			read(conn.getResponseCode() == 200 ? conn.getInputStream() : conn.getErrorStream());
		} catch (Exception e) {
			System.err.println("MOA-ZS stand-in: notifier not reached: " + e);
		}
	}
}
