// Stand-in for EGIZ Strafregister's at.gv.egiz.strafregister.not.store.config.AuthorityStoreImpl: the
// authorities of a directory; asked nothing when criminal-record certificates are verified.
package at.gv.egiz.strafregister.not.store.config;

import asit.not.config.storage.AuthorityStore;

public class AuthorityStoreImpl implements AuthorityStore {

	public AuthorityStoreImpl(String directory) {
	}
}
