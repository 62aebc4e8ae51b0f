/*
 * Data access for EmailAdressat records; delete(int) loads the record by its Integer key, then
 * deletes the loaded object.
 */
package asit.moa.moazs.notifier.dao;

import asit.moa.moazs.notifier.EmailAdressat;

import net.sf.hibernate.HibernateException;

/**
 * DAO of EmailAdressat.
 */
public class EmailAdressatDAO extends _RootDAO {

	public Class getReferenceClass() {
		return EmailAdressat.class;
	}

	public void delete(int id) throws HibernateException {
		delete(load(getReferenceClass(), new Integer(id)));
	}
}
