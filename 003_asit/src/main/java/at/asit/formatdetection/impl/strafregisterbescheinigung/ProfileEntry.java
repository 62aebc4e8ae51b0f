/*
 * Pairs a constant text with an optional variable text for a profile. The one-argument constructor
 * leaves the variable text null, and the setters can change either value later.
 */
package at.asit.formatdetection.impl.strafregisterbescheinigung;

public class ProfileEntry {
	private String constText_ = null;
	private String varText_ = null;


	public String getConstText() {
		return constText_;
	}

	public String getVarText() {
		return varText_;
	}

	public void setConstText(String constText) {
		constText_ = constText;
	}

	public void setVarText(String varText) {
		varText_ = varText;
	}

	ProfileEntry(String constText) {
		constText_ = constText;
	}

	ProfileEntry(String constText, String varText) {
		constText_ = constText;
		varText_ = varText;
	}
}
