/*
 * Typed data access for ProtocolEntry rows with long keys, built on the generic Object-based
 * operations of _RootDAO. Each method boxes the key or casts the entity to Object, delegates, and
 * casts the result back. Every operation comes in two forms, one using the DAO's own session and
 * one taking a caller's Session, so several calls can share that session.
 */
package asit.moa.moazs.notifier;

import asit.moa.moazs.notifier.dao.ProtocolEntryDAO;
import asit.moa.moazs.notifier.dao._RootDAO;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.expression.Order;

public abstract class BaseProtocolEntryDAO extends _RootDAO
{
  // Constructors

  /** Default constructor for _RootDAO */
  public BaseProtocolEntryDAO() { super(); }

  /**
   * Public and assignable, so a caller can replace the shared DAO; it stays null until the first
   * getInstance call.
   */
  public static ProtocolEntryDAO instance;

  public static ProtocolEntryDAO getInstance() {
    if (null == instance) { instance = new ProtocolEntryDAO(); }
    return instance; }

  /** Returns the Class object associated with this class. */
  public Class getReferenceClass()
  {
    return asit.moa.moazs.notifier.ProtocolEntry.class;
  }

  public Order getDefaultOrder()
  {
    return null;
  }

  public ProtocolEntry cast(Object object)
  {
    return (ProtocolEntry) object;
  }

  public ProtocolEntry get(long key)
    throws HibernateException
  {
    // The long key is boxed into a Long because the generic lookup takes an Object identifier.
    return (ProtocolEntry) get(getReferenceClass(), new Long(key));
  }

  public ProtocolEntry get(long key, Session s)
    throws HibernateException
  {
    return (ProtocolEntry) get(getReferenceClass(), new Long(key), s);
  }

  public ProtocolEntry load(long key)
    throws HibernateException
  {
    return (ProtocolEntry) load(getReferenceClass(), new Long(key));
  }

  public ProtocolEntry load(long key, Session s)
    throws HibernateException
  {
    return (ProtocolEntry) load(getReferenceClass(), new Long(key), s);
  }

  /**
   * Hibernate's load may hand back an uninitialized proxy; initializing it while the session s is
   * open loads its state, so the object can still be read after s closes.
   */
  public ProtocolEntry loadInitialize(long key, Session s)
    throws HibernateException
  {
    ProtocolEntry obj = load(key, s);
    if (!Hibernate.isInitialized(obj)) {
      Hibernate.initialize(obj);
    }

    return obj;
  }

/* Generic methods */

  public Long save(ProtocolEntry protocolEntry)
    throws HibernateException
  {
    return (Long) super.save(protocolEntry);
  }

  public Long save(ProtocolEntry protocolEntry, Session s)
    throws HibernateException
  {
    // The (Object) cast selects the generic _RootDAO overload; without it the call would resolve
    // to this same method and recurse.
    return (Long) save( (Object) protocolEntry, s );
  }

  public void saveOrUpdate(ProtocolEntry protocolEntry)
    throws HibernateException
  {
    saveOrUpdate( (Object) protocolEntry);
  }

  public void saveOrUpdate(ProtocolEntry protocolEntry, Session s)
    throws HibernateException
  {
    saveOrUpdate( (Object) protocolEntry, s);
  }

  public void update(ProtocolEntry protocolEntry)
    throws HibernateException
  {
    update( (Object) protocolEntry);
  }

  public void update(ProtocolEntry protocolEntry, Session s)
    throws HibernateException
  {
    update( (Object) protocolEntry, s);
  }

  // Deletes the given object from the database.

  public void delete(long id)
    throws HibernateException
  {
    // Deleting by id loads the entity first and then deletes that object; the Session variant
    // below keeps both steps in the caller's session.
    delete( (Object) load(id) );
  }

  public void delete(long id, Session s)
    throws HibernateException
  {
    delete( (Object) load(id, s), s);
  }

  public void delete(ProtocolEntry protocolEntry)
    throws HibernateException
  {
    delete( (Object) protocolEntry);
  }

  public void delete(ProtocolEntry protocolEntry, Session s)
    throws HibernateException
  {
    delete( (Object) protocolEntry, s);
  }

  // Fetches a fresh copy of the persistent instance from the database.
  public void refresh(ProtocolEntry protocolEntry, Session s)
    throws HibernateException
  {
    refresh( (Object) protocolEntry, s);
  }

}
