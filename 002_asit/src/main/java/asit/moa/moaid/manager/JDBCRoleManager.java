/*
 * Keeps citizens, roles, profiles and bpk values in relational tables and implements the
 * RoleManager operations as SQL over one JDBC connection. Roles and profiles share code paths: a
 * boolean isProfile picks the table and column names through small helpers. That lets
 * addCommon/removeCommon handle citizen links and addSingle/removeSingle/getSingle handle the role
 * or profile definitions for both kinds. Citizens are found either by given name, family name and
 * date of birth, or by bpk, and lookups return -1 when no row matches. Mutating methods check
 * those ids first, and any SQL or other exception is wrapped in RoleManagerException.
 */
package asit.moa.moaid.manager;

import asit.moa.moaid.Citizen;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class JDBCRoleManager implements RoleManager {

  /**
   * Opened once in the constructor and used by every method, so all statements in one instance run
   * on this single connection.
   */
  protected Connection connection_ = null;

  /**
   * DriverManager must already have a driver that accepts jdbcURL; a connection failure is
   * rethrown as RoleManagerException.
   */
  public JDBCRoleManager(String jdbcURL) throws RoleManagerException {
    try {
      connection_ = DriverManager.getConnection(jdbcURL);
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Accepts null and ignores close errors, so a finally block cannot replace the query's own
   * result or exception with a close failure.
   */
  private void closeStatement(PreparedStatement st) {
    if (st == null)
      return;
    try {
      st.close();
    } catch (Exception e) {
    }
  }

  /**
   * Runs one query for the role ids, then a separate getRoleById query for each row. Each list
   * entry is a role name, or null where a role_id has no row in roles. A citizen with no links
   * gives an empty list.
   */
  public List getRolesByCitizen(int citizenId) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT role_id FROM citizen_roles WHERE citizen_id=?");
      st.setInt(1, citizenId);
      ResultSet rs = st.executeQuery();
      Vector ret = new Vector();
      while (rs.next()) {
        ret.add(getRoleById(rs.getInt("role_id")));
      }
      return ret;
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      // Closing the statement also closes its ResultSet, which is why the result set is never
      // closed on its own.
      closeStatement(st);
    }
  }

  /**
   * Returns null rather than throwing when the id is unknown.
   */
  public String getRoleById(int id) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT role_name FROM roles WHERE role_id=?");
      st.setInt(1, id);
      ResultSet rs = st.executeQuery();
      if (!rs.next())
        return null;
      return rs.getString("role_name");
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Returns -1 when the name is unknown, and callers test for exactly that value. If several rows
   * share a name, the first row returned by the database wins.
   */
  public int getRoleId(String roleName) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT role_id FROM roles WHERE role_name=?");
      st.setString(1, roleName);
      ResultSet rs = st.executeQuery();
      if (!rs.next())
        return -1;
      return rs.getInt("role_id");
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Returns Integer citizen ids. For isProfile=true the statement becomes SELECT citizen_id FROM
   * citizen_profiles WHERE profile_id=?. For false it reads citizen_roles by role_id.
   */
  public List getRoleCitizensCommon(String roleName, boolean isProfile) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT citizen_id FROM " + getCommonTableName(isProfile) + " WHERE " + getCommonColumnName(isProfile) + "=?");
      // getCommonId runs and closes its own statement on the same connection before this one
      // executes. An unknown name binds -1, so the list is empty unless some row stores -1.
      st.setInt(1, getCommonId(roleName, isProfile));
      ResultSet rs = st.executeQuery();
      Vector ret = new Vector();
      while (rs.next()) {
        ret.add(new Integer(rs.getInt("citizen_id")));
      }
      return ret;
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Same query as getRoleCitizensCommon, but each id is turned into a Citizen through a further
   * getCitizen query. An entry is null where the citizen row is missing.
   */
  public List getCitizensByCommonName(String roleName, boolean isProfile) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT citizen_id FROM " + getCommonTableName(isProfile) + " WHERE " + getCommonColumnName(isProfile) + "=?");
      st.setInt(1, getCommonId(roleName, isProfile));
      ResultSet rs = st.executeQuery();
      Vector ret = new Vector();
      while (rs.next()) {
        ret.add(getCitizen(rs.getInt("citizen_id")));
      }
      return ret;
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Returns every citizen not linked to the role or profile, in getCitizens order (family name,
   * given name, birth date). The membership test goes through List.contains, so it relies on
   * Citizen.equals.
   */
  public List getCommonCitizensExclude(String roleName, boolean isProfile) throws RoleManagerException {
    List allCitizens = getCitizens();
    List citizensWithRole = getCitizensByCommonName(roleName, isProfile);
    Vector ret = new Vector();
    Iterator it = allCitizens.iterator();
    while (it.hasNext()) {
      Object next = it.next();
      if (!citizensWithRole.contains(next))
        ret.add(next);

    }
    return ret;
  }

  /**
   * Profile counterpart of getRoleId, also returning -1 for an unknown name.
   */
  public int getProfileId(String profileName) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT profile_id FROM profiles WHERE profile_name=?");
      st.setString(1, profileName);
      ResultSet rs = st.executeQuery();
      if (!rs.next())
        return -1;
      return rs.getInt("profile_id");
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * A citizen matches only when all three fields match. The birth date is converted through its
   * millisecond value into java.sql.Date, and a null citizen or birth date fails inside the try
   * and surfaces as RoleManagerException.
   */
  public int getCitizenId(Citizen citizen) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT citizen_id FROM citizen WHERE given_name=? AND family_name=? and date_of_birth=?");
      st.setString(1, citizen.getGivenName());
      st.setString(2, citizen.getFamilyName());
      st.setDate(3, new java.sql.Date(citizen.getDateOfBirth().getTime()));
      ResultSet rs = st.executeQuery();
      if (!rs.next())
        return -1;
      return rs.getInt("citizen_id");
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Resolves a citizen through the bpk table and returns -1 if that bpk value is not stored.
   */
  public int getCitizenId(String bpk) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT citizen_id FROM bpk WHERE bpk=?");
      st.setString(1, bpk);
      ResultSet rs = st.executeQuery();
      if (!rs.next())
        return -1;
      return rs.getInt("citizen_id");
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Pairs with getCommonColumnName: both must select the same kind, or generated SQL would mix
   * profile tables with role columns.
   */
  private String getCommonTableName(boolean isProfile) {
    return isProfile ? "citizen_profiles" : "citizen_roles";
  }

  private String getCommonColumnName(boolean isProfile) {
    return isProfile ? "profile_id" : "role_id";
  }

  /**
   * With isProfile true, roleName is treated as a profile name.
   */
  private int getCommonId(String roleName, boolean isProfile) throws RoleManagerException {
    return isProfile ? getProfileId(roleName) : getRoleId(roleName);
  }

  /**
   * Resolves the role or profile first, then the citizen, and throws the matching message for
   * whichever is missing. The code itself does not look for an existing link, so calling it twice
   * inserts a second row unless the schema refuses it.
   */
  public void addCommon(String role, Citizen citizen, boolean isProfile) throws RoleManagerException {
    int roleId = getCommonId(role, isProfile);
    if (roleId == -1)
      throw new RoleManagerException("Eintrag existiert nicht.");

    int citizenId = getCitizenId(citizen);
    if (citizenId == -1)
      throw new RoleManagerException("Citizen existiert nicht.");
    try {
      // Column order is citizen_id first, matching parameter 1 = citizenId and parameter 2 =
      // roleId.
      PreparedStatement st = connection_.prepareStatement("INSERT INTO " + getCommonTableName(isProfile) + " (citizen_id," + getCommonColumnName(isProfile) + ") VALUES (?,?)");
      st.setInt(1, citizenId);
      st.setInt(2, roleId);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Deletes only the one link between this citizen and this role or profile. Both must exist, or
   * it throws before touching the table.
   */
  public void removeCommon(String role, Citizen citizen, boolean isProfile) throws RoleManagerException {
    int roleId = getCommonId(role, isProfile);
    if (roleId == -1)
      throw new RoleManagerException("Eintrag existiert nicht.");

    int citizenId = getCitizenId(citizen);
    if (citizenId == -1)
      throw new RoleManagerException("Citizen existiert nicht.");
    try {
      PreparedStatement st = connection_.prepareStatement("DELETE FROM " + getCommonTableName(isProfile) + " WHERE citizen_id = ? AND " + getCommonColumnName(isProfile) + "= ?");
      st.setInt(1, citizenId);
      st.setInt(2, roleId);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Deletes the links of every citizen to the named role or profile, but keeps its definition row
   * in roles or profiles.
   */
  public void removeCommon(String role, boolean isProfile) throws RoleManagerException {
    int roleId = getCommonId(role, isProfile);
    if (roleId == -1)
      throw new RoleManagerException("Eintrag existiert nicht.");
    try {
      PreparedStatement st = connection_.prepareStatement("DELETE FROM " + getCommonTableName(isProfile) + " WHERE " + getCommonColumnName(isProfile) + " = ?");
      st.setInt(1, roleId);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Deletes all role links or all profile links of one citizen, depending on isProfile.
   */
  public void removeCommon(Citizen citizen, boolean isProfile) throws RoleManagerException {
    int citizenId = getCitizenId(citizen);
    if (citizenId == -1)
      throw new RoleManagerException("Citizen existiert nicht.");
    try {
      PreparedStatement st = connection_.prepareStatement("DELETE FROM " + getCommonTableName(isProfile) + " WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * The profile methods below delegate with isProfile=true. The role methods further down use the
   * same helpers with false.
   */
  @Override
  public void addCitizenProfile(String role, Citizen c) throws RoleManagerException {
    addCommon(role, c, true);
  }

  @Override
  public void removeCitizenProfile(String role, Citizen c) throws RoleManagerException {
    removeCommon(role, c, true);
  }

  @Override
  public void removeCitizenProfiles(String role) throws RoleManagerException {
    removeCommon(role, true);
  }

  @Override
  public void removeCitizenProfiles(Citizen citizen) throws RoleManagerException {
    removeCommon(citizen, true);
  }

  /**
   * The citizen must exist, and the bpk must not be stored for any citizen yet. So through this
   * method a bpk value is linked to at most one citizen.
   */
  @Override
  public void addBPK(String base64BPK, Citizen citizen) throws RoleManagerException {
    int citizenId = getCitizenId(citizen);
    if (citizenId == -1)
      throw new RoleManagerException("Citizen existiert nicht.");
    int existingCitizenId = getCitizenId(base64BPK);
    if (existingCitizenId != -1)
      throw new RoleManagerException("BPK existiert bereits.");
    try {
      PreparedStatement st = connection_.prepareStatement("INSERT INTO bpk (citizen_id,bpk) VALUES (?,?)");
      st.setInt(1, citizenId);
      st.setString(2, base64BPK);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }

  }

  /**
   * Checks that the bpk exists first, then deletes every row holding that value.
   */
  @Override
  public void removeBPK(String base64BPK) throws RoleManagerException {
    int citizenId = getCitizenId(base64BPK);
    if (citizenId == -1)
      throw new RoleManagerException("BPK existiert nicht.");
    try {
      PreparedStatement st = connection_.prepareStatement("DELETE FROM bpk WHERE bpk = ?");
      st.setString(1, base64BPK);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }

  }

  /**
   * A citizen with the same three fields is rejected. citizen_id is not supplied in the insert, so
   * it must come from the database.
   */
  @Override
  public void addCitizen(Citizen citizen) throws RoleManagerException {
    int citizenId = getCitizenId(citizen);
    if (citizenId != -1)
      throw new RoleManagerException("Citizen existiert bereits.");
    try {
      PreparedStatement st = connection_.prepareStatement("INSERT INTO citizen (given_name,family_name,date_of_birth) VALUES (?,?,?)");
      st.setString(1, citizen.getGivenName());
      st.setString(2, citizen.getFamilyName());
      st.setDate(3, new java.sql.Date(citizen.getDateOfBirth().getTime()));
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Runs four DELETEs in order: the citizen row, then its profile, bpk and role links. An
   * exception stops at that step and leaves the later tables untouched.
   */
  @Override
  public void removeCitizen(Citizen citizen) throws RoleManagerException {
    int citizenId = getCitizenId(citizen);
    if (citizenId == -1)
      throw new RoleManagerException("Citizen existiert nicht.");
    try {
      PreparedStatement st = connection_.prepareStatement("DELETE FROM citizen WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
      st = connection_.prepareStatement("DELETE FROM citizen_profiles WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
      st = connection_.prepareStatement("DELETE FROM bpk WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
      st = connection_.prepareStatement("DELETE FROM citizen_roles WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Same four deletes by id, without an existence check. An unknown id deletes nothing and throws
   * nothing.
   */
  public void removeCitizen(int citizenId) throws RoleManagerException {
    try {
      PreparedStatement st = connection_.prepareStatement("DELETE FROM citizen WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
      st = connection_.prepareStatement("DELETE FROM citizen_profiles WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
      st = connection_.prepareStatement("DELETE FROM bpk WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
      st = connection_.prepareStatement("DELETE FROM citizen_roles WHERE citizen_id = ?");
      st.setInt(1, citizenId);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Builds a Citizen from the three stored fields of each row. The citizen_id is not carried into
   * the object, so callers resolve it again through getCitizenId.
   */
  @Override
  public List getCitizens() throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT * FROM citizen ORDER BY family_name, given_name, date_of_birth");
      ResultSet rs = st.executeQuery();
      Vector ret = new Vector();
      while (rs.next()) {
        ret.add(new Citizen(rs.getString("given_name"), rs.getString("family_name"), rs.getDate("date_of_birth")));
      }
      return ret;
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Defines a new role or profile name. For example, addSingle("admin", false) runs INSERT INTO
   * roles (role_name) VALUES (?) once getRoleId("admin") has returned -1; an existing name throws
   * instead.
   */
  public void addSingle(String role, boolean isProfile) throws RoleManagerException {
    int roleId = getCommonId(role, isProfile);
    if (roleId != -1)
      throw new RoleManagerException("Eintrag existiert bereits.");
    try {
      PreparedStatement st = connection_.prepareStatement("INSERT INTO " + getSingleTable(isProfile) + " (" + getSingleRow(isProfile) + ") VALUES (?)");
      st.setString(1, role);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Removes all citizen links to the entry before its definition row, so no link row keeps
   * pointing at the removed id.
   */
  public void removeSingle(String role, boolean isProfile) throws RoleManagerException {
    int roleId = getCommonId(role, isProfile);
    if (roleId == -1)
      throw new RoleManagerException("Eintrag existiert nicht.");
    try {
      removeCommon(role, isProfile);
      PreparedStatement st = connection_.prepareStatement("DELETE FROM " + getSingleTable(isProfile) + " WHERE " + getSingleRow(isProfile) + " = ?");
      st.setString(1, role);
      st.execute();
    } catch (Exception e) {
      throw new RoleManagerException(e);
    }
  }

  /**
   * Returns the definition table that matches getSingleRow for the same flag.
   */
  public String getSingleTable(boolean isProfile) {
    return isProfile ? "profiles" : "roles";
  }

  /**
   * Despite the name, returns a column name: the name column of the table from getSingleTable.
   */
  public String getSingleRow(boolean isProfile) {
    return isProfile ? "profile_name" : "role_name";
  }

  /**
   * Returns all defined role or profile names as strings, sorted by the name column.
   */
  public List getSingle(boolean isProfile) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT * FROM " + getSingleTable(isProfile) + " ORDER BY " + getSingleRow(isProfile));
      ResultSet rs = st.executeQuery();
      Vector ret = new Vector();
      while (rs.next()) {
        ret.add(rs.getString(getSingleRow(isProfile)));
      }
      return ret;
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Returns every stored bpk value in whatever order the database yields, since there is no ORDER
   * BY.
   */
  public List getBPKs() throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT * FROM bpk");
      ResultSet rs = st.executeQuery();
      Vector ret = new Vector();
      while (rs.next()) {
        ret.add(rs.getString("bpk"));
      }
      return ret;
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Returns null when no citizen has that id.
   */
  public Citizen getCitizen(int id) throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT * FROM citizen WHERE citizen_id=?");
      st.setInt(1, id);
      ResultSet rs = st.executeQuery();

      Vector ret = new Vector();
      if (!rs.next())
        return null;
      return new Citizen(rs.getString("given_name"), rs.getString("family_name"), rs.getDate("date_of_birth"));
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Returns the citizen_id of every bpk row as an Integer. Neither this query nor getBPKs has an
   * ORDER BY, so position i in one list need not match position i in the other.
   */
  public List getBPKCitizens() throws RoleManagerException {
    PreparedStatement st = null;
    try {
      st = connection_.prepareStatement("SELECT * FROM bpk");
      ResultSet rs = st.executeQuery();
      Vector ret = new Vector();
      while (rs.next()) {
        ret.add(new Integer(rs.getInt("citizen_id")));
      }
      return ret;
    } catch (Exception e) {
      throw new RoleManagerException(e);
    } finally {
      closeStatement(st);
    }
  }

  /**
   * Authority profiles are the profile definitions: add, remove and list map onto addSingle,
   * removeSingle and getSingle with true.
   */
  @Override
  public void addAuthorityProfile(String profileName) throws RoleManagerException {
    addSingle(profileName, true);

  }

  @Override
  public void removeAuthorityProfile(String profileName) throws RoleManagerException {
    removeSingle(profileName, true);

  }

  @Override
  public List getAuthorityProfiles() throws RoleManagerException {
    return getSingle(true);
  }

  /**
   * Role methods from here on mirror the profile ones, passing isProfile=false so roles and
   * citizen_roles are used.
   */
  @Override
  public void addCitizenRole(String role, Citizen c) throws RoleManagerException {
    addCommon(role, c, false);

  }

  @Override
  public void removeCitizenRole(String role, Citizen c) throws RoleManagerException {
    removeCommon(role, c, false);

  }

  @Override
  public void removeCitizenRoles(String role) throws RoleManagerException {
    removeCommon(role, false);

  }

  @Override
  public void removeCitizenRoles(Citizen citizen) throws RoleManagerException {
    removeCommon(citizen, false);
  }

  @Override
  public void addRole(String role) throws RoleManagerException {
    addSingle(role, false);

  }

  @Override
  public void removeRole(String role) throws RoleManagerException {
    removeSingle(role, false);

  }

  /**
   * Role names sorted alphabetically by role_name.
   */
  @Override
  public List getRoles() throws RoleManagerException {
    return getSingle(false);
  }

  public static void main(String[] args) throws Exception {

  }

}
