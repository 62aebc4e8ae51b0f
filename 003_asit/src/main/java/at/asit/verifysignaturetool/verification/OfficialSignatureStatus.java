/*
 * Official-signature statuses whose toString yields the bare constant name, e.g. "NOT_MAPPED".
 */
package at.asit.verifysignaturetool.verification;

public enum OfficialSignatureStatus {

	UNKNOWN,
	CONFIRMED,
	NOT_CONFIRMED,
	NOT_TRUSTED,
	NOT_MAPPED,
	NOT_MAPPED_AND_NOT_TRUSTED;

	@Override
	public String toString() {
		return name();
	}
}
