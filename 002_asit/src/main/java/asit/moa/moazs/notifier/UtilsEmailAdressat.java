/*
 * Static helpers to list, add and delete email recipients through EmailAdressatDAO, after the
 * static block has initialized the DAO layer once and printed any failure.
 */
package asit.moa.moazs.notifier;

import asit.moa.moazs.notifier.dao.EmailAdressatDAO;

import java.util.List;

import net.sf.hibernate.HibernateException;

public class UtilsEmailAdressat {
	
	static {
		try {
			_BaseRootDAO.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String CLAZZ = EmailAdressat.class.getName();

	public static java.util.List getAdressaten() throws HibernateException {
		EmailAdressatDAO dao = new EmailAdressatDAO();
		// findAll applies no filter, so every stored recipient is returned.
		return dao.findAll();
	}
	
	public static void addEmailAdressat(EmailAdressat emailAdressat) throws HibernateException {
		EmailAdressatDAO dao = new EmailAdressatDAO();
		dao.save(emailAdressat);
	}
	
	public static void deleteEmailAdressat(int id) throws HibernateException {
		EmailAdressatDAO dao = new EmailAdressatDAO();
		dao.delete(id);
	}
}
