// Stand-in for the notification library's asit.not.store.profile.StyleSheetProfile: the style sheet a template
// is shown with, by the id under which the style sheet store keeps its versions.
package asit.not.store.profile;

public class StyleSheetProfile {

	private final String id_;

	public StyleSheetProfile(String id) {
		id_ = id;
	}

	public String getId() {
		return id_;
	}
}
