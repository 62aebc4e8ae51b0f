/*
 * Data access for AppId records; delete(long) loads the record by its Long key, then deletes the
 * loaded object.
 */
package asit.moa.moazs.notifier.dao;

import asit.moa.moazs.notifier.AppId;

import net.sf.hibernate.HibernateException;

/**
 * DAO of AppId.
 */
public class AppIdDAO extends _RootDAO {

	public Class getReferenceClass() {
		return AppId.class;
	}

	public void delete(long id) throws HibernateException {
		delete(load(getReferenceClass(), new Long(id)));
	}
}
