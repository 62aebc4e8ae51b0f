/*
 * Name/value configuration kept as Config entities, read by name and written as an upsert;
 * UtilsProtocolEntry reads its mail settings through get.
 */
package asit.moa.moazs.notifier;

import asit.moa.moazs.notifier.dao.ConfigDAO;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;

public class UtilsConfig {
	
	static {
		try {
			_BaseRootDAO.initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static final String CLAZZ = Config.class.getName();

	public static void saveOrUpdate(Config config) throws HibernateException {
		ConfigDAO dao = new ConfigDAO();
		// If a row with the same name exists, only the new value is copied onto it and it is
		// updated, so the passed object itself is not persisted; otherwise the passed object is
		// saved as a new row.
		Config existing = get(config.getName());
		if (existing == null) {
			dao.save(config);
		} else {
			existing.setValue(config.getValue());
			dao.update(existing);
		}
	}
	
	public static Config get(String name) throws HibernateException {
		ConfigDAO dao = new ConfigDAO();
		Query query = dao.getSession().createQuery("from " + Config.class.getName() + " as config where config.name = ?");
		List list = query.setString(0, name).list();
		if (!list.isEmpty())
			return (Config)list.iterator().next();
		
		return null;
	}

}
