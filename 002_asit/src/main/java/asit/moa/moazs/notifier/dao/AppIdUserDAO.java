/*
 * Data access for AppIdUser records, naming AppIdUser as the reference class.
 */
package asit.moa.moazs.notifier.dao;

import asit.moa.moazs.notifier.AppIdUser;

/**
 * DAO of AppIdUser.
 */
public class AppIdUserDAO extends _RootDAO {

	public Class getReferenceClass() {
		return AppIdUser.class;
	}
}
