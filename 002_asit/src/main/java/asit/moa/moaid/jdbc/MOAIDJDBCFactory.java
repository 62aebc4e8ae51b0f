package asit.moa.moaid.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Implementation of the ObjectFactory Interface that creates a {@link JDBCRoleVerificator} from a specified
 * Reference.
 * The reference classname must be asit.moa.moaid.RoleVerificator and it must contain the following
 * RefAddr values:
 * <ul style="margin:0">
 * <li>driver: classname of the JDBC Driver to use</li>
 * <li>url: JDBC URL</li>
 * </ul>
 */
public class MOAIDJDBCFactory implements ObjectFactory {

  @Override
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
    // The ObjectFactory contract lets a factory return null for objects it cannot build, so JNDI
    // can try other factories.
    if (obj == null || !(obj instanceof Reference)) {
      return null;
    }
    Reference ref = (Reference) obj;
    if (!"asit.moa.moaid.RoleVerificator".equals(ref.getClassName())) {
      return null;
    }

    RefAddr ra = null;
    ra = ref.get("driver");
    if (ra == null)
      return null;
    // Loads the driver class so DriverManager can find it before the url is used; an unknown class
    // name throws rather than returning null.
    Class.forName(ra.getContent().toString());

    ra = ref.get("url");
    if (ra == null)
      return null;

    return new JDBCRoleVerificator(ra.getContent().toString());

  }

}
