/*
 * Static helpers that create links between application ids and email recipients and remove them by
 * application, by recipient or by both. Each removal builds an HQL query over AppIdUser, binds the
 * ids as positional parameters and passes the query to the DAO's delete.
 */
package asit.moa.moazs.notifier;

import asit.moa.moazs.notifier.dao.AppIdDAO;
import asit.moa.moazs.notifier.dao.AppIdUserDAO;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

public class UtilsAppIdUser {
	
	static {
		try {
			_BaseRootDAO.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String CLAZZ = AppIdUser.class.getName();
	
	public static void addAppIdUser(AppIdUser appIdUser) throws HibernateException {
		AppIdUserDAO dao = new AppIdUserDAO();
		dao.save(appIdUser);
	}
	
	public static void deleteUserId(long id) throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		Query query = dao.getSession().createQuery("from " + CLAZZ + " as au where au.adressat = ?");
		query.setLong(0, id);
		dao.delete(query);
	}

	public static void deleteAppId(long id) throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		Query query = dao.getSession().createQuery("from " + CLAZZ + " as au where au.appId = ?");
		query.setLong(0, id);
		dao.delete(query);
	}

	public static void delete(long appId, long userId) throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		// Parameter 0 is the application id and parameter 1 the recipient id, matching the order
		// of the two placeholders.
		Query query = dao.getSession().createQuery("from " + CLAZZ + " as au where au.appId = ? and au.adressat =  ?");
		query.setLong(0, appId);
		query.setLong(1, userId);
		dao.delete(query);
	}
}
