// Stand-in for the notification library's asit.not.store.data.Template: a template of notifications: its
// document (a b:Bescheid whose text holds ${name} for the field name), its VerfahrensID, its style sheet and
// the certificate its notifications are signed with.
package asit.not.store.data;

import asit.not.store.profile.StyleSheetProfile;
import asit.not.store.profile.VerificationProfile;

import org.w3c.dom.Document;

public class Template {

	private final Document document_;
	private final String verfahrensID_;
	private final StyleSheetProfile styleSheetProfile_;
	private final VerificationProfile verificationProfile_;

	public Template(Document document, String verfahrensID, StyleSheetProfile styleSheetProfile,
			VerificationProfile verificationProfile) {
		document_ = document;
		verfahrensID_ = verfahrensID;
		styleSheetProfile_ = styleSheetProfile;
		verificationProfile_ = verificationProfile;
	}

	public Document getDocument() {
		return document_;
	}

	public String getVerfahrensID() {
		return verfahrensID_;
	}

	public StyleSheetProfile getStyleSheetProfile() {
		return styleSheetProfile_;
	}

	public VerificationProfile getVerificationProfile() {
		return verificationProfile_;
	}
}
