/*
 * Static helpers to list, create, change and delete AppId records, and to look up an AppId by its
 * string identifier or fetch its recipient links. The static block initializes the DAO layer once
 * when the class loads, and a failure there is only printed, so later calls still run. Each method
 * works through a newly created DAO and that DAO's session.
 */
package asit.moa.moazs.notifier;

import asit.moa.moazs.notifier.dao.AppIdDAO;
import asit.moa.moazs.notifier.dao.AppIdUserDAO;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

public class UtilsAppId {
	
	static {
		try {
			_BaseRootDAO.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String CLAZZ = AppId.class.getName();

	public static java.util.List getAdressaten(AppId appId) throws HibernateException {
		
		AppIdUserDAO dao = new AppIdUserDAO();
		
		Query query = dao.getSession().createQuery("from " + AppIdUser.class.getName() + " as appid where appid.appId = ?");
		// Binds the AppId's numeric id and returns every AppIdUser link for it, or an empty list.
		query.setLong(0, appId.getId());
		
		return query.list();

	}
	
	public static java.util.List getAppIds() throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		return dao.findAll();
	}
	
	public static void addAppId(AppId appId) throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		dao.save(appId);
	}
	
	public static void updateAppId(AppId appId) throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		dao.update(appId);
	}
	
	public static void deleteAppId(long id) throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		dao.delete(id);
	}
	
	public static AppId getAppId(String appId) throws HibernateException {
		AppIdDAO dao = new AppIdDAO();
		
		Query query = dao.getSession().createQuery("from " + CLAZZ + " as appid where appid.appId = ?");
		query.setString(0, appId);
		
		List rs = query.list();
		
		// Null when no AppId has this identifier; with several matches, the first row the query
		// returns is used.
		if (rs.size() > 0)
			return (AppId)rs.iterator().next();
		
		return null;
	}
}
