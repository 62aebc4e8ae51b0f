// Stand-in for EGIZ Strafregister's at.gv.egiz.strafregister.not.store.config.TemplateStoreImpl: the templates
// of a directory, template ID in the file ID.xml: a b:Bescheid with ${name} for the field name, its style sheet
// named by <?xml-stylesheet href="STYLESHEET-ID"?>. Its notifications are signed with the certificate that
// signature.certificate of the SRB configuration names (relative to the base directory).
package at.gv.egiz.strafregister.not.store.config;

import asit.bescheid.NotificationUtils;
import asit.not.NotificationException;
import asit.not.config.storage.TemplateStore;
import asit.not.store.data.Template;
import asit.not.store.profile.StyleSheetProfile;
import asit.not.store.profile.VerificationProfile;

import at.gv.egiz.strafregister.config.SRBConfiguration;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

public class TemplateStoreImpl implements TemplateStore {

	private static final String NOTIFICATION_NS = "http://reference.e-government.gv.at/namespace/notificationdata/20040510#";
	private static final Pattern HREF = Pattern.compile("href=\"([^\"]*)\"");

	private final File directory_;

	public TemplateStoreImpl(String directory) {
		directory_ = new File(directory);
	}

	public Template getTemplate(String id) throws NotificationException {
		File file = new File(directory_, id + ".xml");
		if (!file.isFile()) {
			throw new NotificationException("Unknown template: " + id);
		}
		Document document;
		try {
			document = NotificationUtils.loadNotification(file.getPath());
		} catch (Exception e) {
			throw new NotificationException("Template " + id + " cannot be read", e);
		}
		String styleSheet = null;
		for (Node node = document.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof ProcessingInstruction && "xml-stylesheet".equals(node.getNodeName())) {
				Matcher href = HREF.matcher(node.getNodeValue());
				styleSheet = href.find() ? href.group(1) : null;
			}
		}
		return new Template(document, document.getElementsByTagNameNS(NOTIFICATION_NS, "VerfahrensID").item(0).getTextContent(),
				new StyleSheetProfile(styleSheet), new VerificationProfile(new File(Utils.getBaseDirectory(),
						SRBConfiguration.getProperty("signature.certificate"))));
	}
}
