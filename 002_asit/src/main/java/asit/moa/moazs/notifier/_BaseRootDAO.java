package asit.moa.moazs.notifier;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

/**
 * The root of the DAOs of the notifier database (Hibernate 2, configured by
 * hibernate.cfg.xml on the class path).
 * 
 * Each thread works on a session of its own. getSession() opens a new one for
 * every query, so that a query sees what the other threads wrote; save,
 * update and delete work on the session of the thread's last query, where the
 * objects it returned are still attached, write at once and close that
 * session. The sessions' connections are in auto-commit mode, so that no
 * query leaves a transaction open.
 */
public abstract class _BaseRootDAO {

	private static SessionFactory sessionFactory;
	private static ThreadLocal sessions = new ThreadLocal();

	/** Builds the session factory, once. */
	public static synchronized void initialize() throws HibernateException {
		if (sessionFactory == null) {
			sessionFactory = new Configuration().configure().buildSessionFactory();
		}
	}

	/** The mapped class of this DAO. */
	public abstract Class getReferenceClass();

	/** Closes the thread's session, opens a new one and returns it. */
	public Session getSession() throws HibernateException {
		closeSession();
		Session s = sessionFactory.openSession();
		sessions.set(s);
		try {
			s.connection().setAutoCommit(true);
		} catch (SQLException e) {
			throw new HibernateException(e);
		}
		return s;
	}

	private Session currentSession() throws HibernateException {
		Session s = (Session) sessions.get();
		return s != null ? s : getSession();
	}

	private void closeSession() throws HibernateException {
		Session s = (Session) sessions.get();
		sessions.set(null);
		if (s != null && s.isOpen()) {
			s.close();
		}
	}

	public List findAll() throws HibernateException {
		return getSession().createCriteria(getReferenceClass()).list();
	}

	public Object get(Class refClass, Serializable key) throws HibernateException {
		return get(refClass, key, getSession());
	}

	public Object get(Class refClass, Serializable key, Session s) throws HibernateException {
		return s.get(refClass, key);
	}

	public Object load(Class refClass, Serializable key) throws HibernateException {
		return load(refClass, key, getSession());
	}

	public Object load(Class refClass, Serializable key, Session s) throws HibernateException {
		return s.load(refClass, key);
	}

	public Serializable save(Object obj) throws HibernateException {
		try {
			return save(obj, currentSession());
		} finally {
			closeSession();
		}
	}

	public Serializable save(Object obj, Session s) throws HibernateException {
		Serializable key = s.save(obj);
		s.flush();
		return key;
	}

	public void saveOrUpdate(Object obj) throws HibernateException {
		try {
			saveOrUpdate(obj, currentSession());
		} finally {
			closeSession();
		}
	}

	public void saveOrUpdate(Object obj, Session s) throws HibernateException {
		s.saveOrUpdate(obj);
		s.flush();
	}

	public void update(Object obj) throws HibernateException {
		try {
			update(obj, currentSession());
		} finally {
			closeSession();
		}
	}

	public void update(Object obj, Session s) throws HibernateException {
		s.update(obj);
		s.flush();
	}

	public void delete(Object obj) throws HibernateException {
		try {
			delete(obj, currentSession());
		} finally {
			closeSession();
		}
	}

	public void delete(Object obj, Session s) throws HibernateException {
		s.delete(obj);
		s.flush();
	}

	/** Deletes what the query, made on getSession(), finds. */
	public void delete(Query query) throws HibernateException {
		try {
			Session s = currentSession();
			for (Iterator it = query.list().iterator(); it.hasNext();) {
				s.delete(it.next());
			}
			s.flush();
		} finally {
			closeSession();
		}
	}

	public void refresh(Object obj, Session s) throws HibernateException {
		s.refresh(obj);
	}
}
