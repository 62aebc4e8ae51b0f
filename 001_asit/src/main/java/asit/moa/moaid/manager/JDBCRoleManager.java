/*
 * Stores citizens, roles, profiles and BPK strings in a relational database, and links them
 * together, over one JDBC connection opened in the constructor. Roles and profiles share the same
 * code paths: a boolean isProfile picks the table and column names, and the public role and
 * profile methods call these helpers with false or true. A citizen is found by given name, family
 * name and date of birth to get its numeric id. Every id lookup returns -1 for "not found", and
 * the add and remove methods test for it before writing. Any exception raised inside a try block,
 * SQL or runtime, is wrapped in a RoleManagerException.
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
	 * Set once by the constructor and shared by every query and update. The code never calls
	 * commit or rollback, so whether each statement is persisted follows the connection's commit
	 * mode.
	 */
	protected Connection connection_ = null;
	/**
	 * DriverManager picks a registered driver that accepts the URL; a failure such as no suitable
	 * driver is wrapped in RoleManagerException.
	 */
	public JDBCRoleManager(String jdbcURL) throws RoleManagerException {
		try {
			connection_ = DriverManager.getConnection(jdbcURL);
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Returns role names, not ids, by calling getRoleById once for each link row. A link whose
	 * role_id has no row in roles adds a null entry, and a citizen with no links gets an empty
	 * list.
	 */
	public List getRolesByCitizen(int citizenId) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT role_id FROM citizen_roles WHERE citizen_id=?");
			try {
			st.setInt(1,citizenId);
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			while (rs.next()) {
				ret.add(getRoleById(rs.getInt("role_id")));
			}
			return ret;
			} finally {
				// The finally block closes the statement on both the return path and the exception
				// path; by JDBC rules this also closes its ResultSet.
				st.close();
			}
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Returns null when no row in roles has this id. If several rows match, only the first
	 * returned row is read.
	 */
	public String getRoleById(int id) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT role_name FROM roles WHERE role_id=?");
			try {
			st.setInt(1,id);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				return null;
			}
			return rs.getString("role_name");
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Returns -1 as the "not found" value, and callers compare against it. For example, with
	 * "admin" stored as role_id 3 this returns 3, and an unknown name returns -1.
	 */
	public int getRoleId(String roleName) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT role_id FROM roles WHERE role_name=?");
			st.setString(1,roleName);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt("role_id");
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Returns citizen ids as Integer objects. An unknown name makes getCommonId return -1, which
	 * is bound as a plain value, so only link rows stored with id -1 would match.
	 */
	public List getRoleCitizensCommon(String roleName, boolean isProfile) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("SELECT citizen_id FROM ").append(getCommonTableName(isProfile)).
					append(" WHERE ").append(getCommonRowName(isProfile)).append("=?").toString());
			// Example: a role "admin" with id 3 and isProfile false runs SELECT citizen_id FROM
			// citizen_roles WHERE role_id=3.
			st.setInt(1,getCommonId(roleName,isProfile));
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			while (rs.next()) {
				ret.add(new Integer(rs.getInt("citizen_id")));
			}
			return ret;
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Runs the same query as getRoleCitizensCommon but turns each id into a Citizen through
	 * getCitizen, which costs one extra query per row. An id with no citizen row adds a null
	 * entry.
	 */
	public List getCitizensByCommonName(String roleName, boolean isProfile) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("SELECT citizen_id FROM ").append(getCommonTableName(isProfile)).
					append(" WHERE ").append(getCommonRowName(isProfile)).append("=?").toString());
			st.setInt(1,getCommonId(roleName,isProfile));
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			while (rs.next()) {
				ret.add(getCitizen(rs.getInt("citizen_id")));
			}
			return ret;
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Builds the complement: it loads every citizen and the linked ones, then keeps each citizen
	 * from the full list that List.contains does not find among the linked ones. Matching
	 * therefore depends on how Citizen defines equals. The result keeps the family, given name and
	 * birth date order of getCitizens.
	 */
	public List getCommonCitizensExclude(String roleName, boolean isProfile) throws RoleManagerException {
		List allCitizens = getCitizens();
		List roles = getCitizensByCommonName(roleName,isProfile);
		Vector ret = new Vector();
		Iterator it = allCitizens.iterator();
		while (it.hasNext()) {
			Object next = it.next();
			if (!roles.contains(next)) {
				ret.add(next);
			}
		}
		return ret;
	}

	/**
	 * Profile counterpart of getRoleId: returns the profile id for a name, or -1 when none exists.
	 */
	public int getProfileId(String roleName) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT profile_id FROM profiles WHERE profile_name=?");
			st.setString(1,roleName);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt("profile_id");
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * A citizen is identified only by the three attribute values; its birth date is turned into a
	 * java.sql.Date from its millisecond value. A null date of birth throws a
	 * NullPointerException, which the catch block wraps like any other error.
	 */
	public int getCitizenId(Citizen citizen) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					"SELECT citizen_id FROM citizen WHERE given_name=? AND family_name=? and date_of_birth=?");
			st.setString(1,citizen.getGivenName());
			st.setString(2,citizen.getFamilyName());
			st.setDate(3,new java.sql.Date(citizen.getDateOfBirth().getTime()));
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt("citizen_id");
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Overload that finds which citizen owns a BPK string, or returns -1 when none does. addBPK
	 * and removeBPK use it as an existence test.
	 */
	public int getCitizenId(String bpk) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT citizen_id FROM bpk WHERE bpk=?");
			st.setString(1,bpk);
			ResultSet rs = st.executeQuery();
			if (!rs.next()) {
				return -1;
			}
			return rs.getInt("citizen_id");
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Link tables that join citizens to roles or to profiles.
	 */
	private String getCommonTableName(boolean isProfile) {
		return isProfile?"citizen_profiles":"citizen_roles";
	}
	/**
	 * Id column in the link table that matches getCommonTableName for the same flag.
	 */
	private String getCommonRowName(boolean isProfile) {
		return isProfile?"profile_id":"role_id";
	}
	/**
	 * Resolves a role or profile name to its id, returning -1 when it is unknown.
	 */
	private int getCommonId(String role,boolean isProfile) throws RoleManagerException {
		return isProfile?getProfileId(role):getRoleId(role);
	}

	//allgemeine Funktionen
	public void addCommon(String role, Citizen citizen,boolean isProfile) throws RoleManagerException {
		// Both lookups run before the insert, so an unknown name or citizen throws and nothing is
		// written. This method does not check whether the same link already exists.
		int roleId = this.getCommonId(role,isProfile);
		if (roleId==-1) {
			throw new RoleManagerException("Eintrag existiert nicht.");
		}
		int citizenId = this.getCitizenId(citizen);
		if (citizenId==-1) {
			throw new RoleManagerException("Citizen existiert nicht.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("INSERT INTO ").
					append(getCommonTableName(isProfile)).append(" (citizen_id,").append(getCommonRowName(isProfile)).
					append(") VALUES (?,?)").toString());
			// Parameter order follows the column list: citizen_id first, then role_id or
			// profile_id.
			st.setInt(1,citizenId);
			st.setInt(2,roleId);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Deletes one citizen–role or citizen–profile link after the same existence checks as
	 * addCommon. If that link is absent, the DELETE matches zero rows and the method returns
	 * normally.
	 */
	public void removeCommon(String role, Citizen citizen,boolean isProfile) throws RoleManagerException {
		int roleId = this.getCommonId(role,isProfile);
		if (roleId==-1) {
			throw new RoleManagerException("Eintrag existiert nicht.");
		}
		int citizenId = this.getCitizenId(citizen);
		if (citizenId==-1) {
			throw new RoleManagerException("Citizen existiert nicht.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("DELETE FROM ").append(getCommonTableName(isProfile)).
					append(" WHERE citizen_id = ? AND ").append(getCommonRowName(isProfile)).append("= ?").toString());
			st.setInt(1,citizenId);
			st.setInt(2,roleId);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Deletes every link for one role or profile but keeps its name row; removeSingle relies on
	 * this.
	 */
	public void removeCommon(String role,boolean isProfile) throws RoleManagerException {
		int roleId = this.getCommonId(role,isProfile);
		if (roleId==-1) {
			throw new RoleManagerException("Eintrag existiert nicht.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("DELETE FROM ").append(getCommonTableName(isProfile)).
					append(" WHERE ").append(getCommonRowName(isProfile)).append(" = ?").toString());
			st.setInt(1,roleId);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Deletes every link of the given kind for one citizen, after checking that the citizen
	 * exists.
	 */
	public void removeCommon(Citizen citizen,boolean isProfile) throws RoleManagerException {
		int citizenId = this.getCitizenId(citizen);
		if (citizenId==-1) {
			throw new RoleManagerException("Citizen existiert nicht.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("DELETE FROM ").append(getCommonTableName(isProfile)).
					append(" WHERE citizen_id = ?").toString());
			st.setInt(1,citizenId);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}

	public void addCitizenProfile(String role, Citizen citizen) throws RoleManagerException {
		this.addCommon(role, citizen, true);
	}
	public void removeCitizenProfile(String role, Citizen citizen)
		throws RoleManagerException {
		this.removeCommon(role, citizen, true);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeCitizenProfiles(java.lang.String)
	 */
	public void removeCitizenProfiles(String role) throws RoleManagerException {
		this.removeCommon(role,true);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeCitizenProfiles(asit.moa.moaid.Citizen)
	 */
	public void removeCitizenProfiles(Citizen citizen)
		throws RoleManagerException {
		this.removeCommon(citizen,true);
	}

	/**
	 * The citizen must exist and the BPK string must not be assigned yet. The string is stored
	 * exactly as given, without decoding.
	 */
	public void addBPK(String base64BPK, Citizen citizen)
		throws RoleManagerException {
		int citizenId = this.getCitizenId(citizen);
		if (citizenId==-1) {
			throw new RoleManagerException("Citizen existiert nicht.");
		}
		int bpkId = this.getCitizenId(base64BPK);
		// Holds the id of the citizen that already owns this string; any value other than -1 means
		// the BPK is taken.
		if (bpkId!=-1) {
			throw new RoleManagerException("BPK existiert bereits.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					"INSERT INTO bpk (citizen_id,bpk) VALUES (?,?)");
			st.setInt(1,citizenId);
			st.setString(2,base64BPK);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeBPK(java.lang.String)
	 */
	public void removeBPK(String base64BPK) throws RoleManagerException {
		// Only the "not found" case is checked; the DELETE then removes every row carrying this
		// BPK string.
		int citizenId = this.getCitizenId(base64BPK);
		if (citizenId==-1) {
			throw new RoleManagerException("BPK existiert nicht.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					"DELETE FROM bpk WHERE bpk = ?");
			st.setString(1,base64BPK);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#addCitizen(asit.moa.moaid.Citizen)
	 */
	public void addCitizen(Citizen citizen) throws RoleManagerException {
		// Uniqueness is enforced by looking up the name and birth date triple first, so a second
		// citizen with identical values is refused.
		int citizenId = this.getCitizenId(citizen);
		if (citizenId!=-1) {
			throw new RoleManagerException("Citizen existiert bereits.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					"INSERT INTO citizen (given_name,family_name,date_of_birth) VALUES (?,?,?)");
			st.setString(1,citizen.getGivenName());
			st.setString(2,citizen.getFamilyName());
			st.setDate(3,new java.sql.Date(citizen.getDateOfBirth().getTime()));
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeCitizen(asit.moa.moaid.Citizen)
	 */
	public void removeCitizen(Citizen citizen) throws RoleManagerException {
		// Deletes the citizen row first, then its BPK, role and profile links, each as a separate
		// statement. If one statement throws, the ones already run are not undone here.
		int citizenId = this.getCitizenId(citizen);
		if (citizenId==-1) {
			throw new RoleManagerException("Citizen existiert nicht.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					"DELETE FROM citizen WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
			/*kaskadieren*/
			st = this.connection_.prepareStatement(
			"DELETE FROM bpk WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
			st = this.connection_.prepareStatement(
		"DELETE FROM citizen_roles WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
			st = this.connection_.prepareStatement(
		"DELETE FROM citizen_profiles WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Same cascade as the Citizen overload but keyed by id and without an existence check. An
	 * unknown id deletes nothing and returns normally.
	 */
	public void removeCitizen(int citizenId) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					"DELETE FROM citizen WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
			/*kaskadieren*/
			st = this.connection_.prepareStatement(
			"DELETE FROM bpk WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
			st = this.connection_.prepareStatement(
		"DELETE FROM citizen_roles WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
			st = this.connection_.prepareStatement(
		"DELETE FROM citizen_profiles WHERE citizen_id = ?");
			st.setInt(1,citizenId);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#getCitizens()
	 */
	public List getCitizens() throws RoleManagerException {
		// Sorted by family name, then given name, then birth date. Each Citizen is built from the
		// three name and date columns only; citizen_id is not carried over.
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					"SELECT * FROM citizen ORDER BY family_name, given_name, date_of_birth");
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			while (rs.next()) {
				ret.add(new Citizen(rs.getString("given_name"),
						rs.getString("family_name"),rs.getDate("date_of_birth")));
			}
			return ret;
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}

	//single
	public void addSingle(String role,boolean isProfile) throws RoleManagerException {
		// Refuses a name that already exists. Only the name column is inserted, so the id value
		// comes from the database schema.
		int roleId = this.getCommonId(role,isProfile);
		if (roleId!=-1) {
			throw new RoleManagerException("Eintrag existiert bereits.");
		}
		try {
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("INSERT INTO ").append(getSingleTable(isProfile)).
					append(" (").append(getSingleRow(isProfile)).append(") VALUES (?)").toString());
			st.setString(1,role);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Links must be removed before the name row. removeCommon finds the id by name, and once the
	 * name row is deleted that lookup returns -1 and removeCommon throws.
	 */
	public void removeSingle(String role,boolean isProfile) throws RoleManagerException {
		int roleId = this.getCommonId(role,isProfile);
		if (roleId==-1) {
			throw new RoleManagerException("Eintrag existiert nicht.");
		}
		try {
			this.removeCommon(role, isProfile);
			PreparedStatement st = this.connection_.prepareStatement(
					new StringBuffer("DELETE FROM ").append(getSingleTable(isProfile)).
					append(" WHERE ").append(getSingleRow(isProfile)).append(" = ?").toString());
			st.setString(1,role);
			st.execute();
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Tables holding role names or profile names, which the link tables refer to by id.
	 */
	public String getSingleTable(boolean isProfile) {
		return isProfile?"profiles":"roles";
	}
	public String getSingleRow(boolean isProfile) {
		return isProfile?"profile_name":"role_name";
	}

	/**
	 * Returns the names as Strings, sorted by the name column.
	 */
	public List getSingle(boolean isProfile) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement(new StringBuffer("SELECT * FROM ").
					append(getSingleTable(isProfile)).append(" ORDER BY ").append(getSingleRow(isProfile)).toString());
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			while (rs.next()) {
				ret.add(rs.getString(getSingleRow(isProfile)));
			}
			return ret;
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Returns every stored BPK string in the order the database delivers them.
	 */
	public List getBPKs() throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT * FROM bpk");
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			while (rs.next()) {
				ret.add(rs.getString("bpk"));
			}
			return ret;
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Returns null when no citizen has this id; the birth date comes back as a java.sql.Date.
	 */
	public Citizen getCitizen(int id) throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT * FROM citizen WHERE citizen_id=?");
			try {
			st.setInt(1,id);
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			if (!rs.next()) {
				return null;
			}
			return new Citizen(rs.getString("given_name"),rs.getString("family_name"),rs.getDate("date_of_birth"));
			} finally {
				st.close();
			}
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/**
	 * Returns one citizen id per BPK row, so a citizen with several BPKs appears several times.
	 */
	public List getBPKCitizens() throws RoleManagerException {
		try {
			PreparedStatement st = this.connection_.prepareStatement("SELECT * FROM bpk");
			ResultSet rs = st.executeQuery();
			Vector ret = new Vector();
			while (rs.next()) {
				ret.add(new Integer(rs.getInt("citizen_id")));
			}
			return ret;
		} catch (Exception e) {
			throw new RoleManagerException(e);
		}
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#addAuthorityProfile(java.lang.String)
	 */
	public void addAuthorityProfile(String profileName)
	throws RoleManagerException {
		// Authority profiles are the rows of the profiles table, the same rows that citizen
		// profile links refer to.
		this.addSingle(profileName, true);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeAuthorityProfile(java.lang.String)
	 */
	public void removeAuthorityProfile(String profileName)
	throws RoleManagerException {
		this.removeSingle(profileName, true);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#getAuthorityProfiles()
	 */
	public List getAuthorityProfiles() throws RoleManagerException {
		return this.getSingle(true);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#addCitizenRole(java.lang.String, asit.moa.moaid.Citizen)
	 */
	public void addCitizenRole(String role, Citizen citizen)
			throws RoleManagerException {
		this.addCommon(role, citizen, false);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeCitizenRole(java.lang.String, asit.moa.moaid.Citizen)
	 */
	public void removeCitizenRole(String role, Citizen citizen)
			throws RoleManagerException {
		this.removeCommon(role, citizen,false);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeCitizenRoles(java.lang.String)
	 */
	public void removeCitizenRoles(String role) throws RoleManagerException {
		this.removeCommon(role,false);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeCitizenRoles(asit.moa.moaid.Citizen)
	 */
	public void removeCitizenRoles(Citizen citizen)
			throws RoleManagerException {
		this.removeCommon(citizen,false);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#addRole(java.lang.String)
	 */
	public void addRole(String role) throws RoleManagerException {
		this.addSingle(role, false);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#removeRole(java.lang.String)
	 */
	public void removeRole(String role) throws RoleManagerException {
		this.removeSingle(role, false);
	}
	/* (non-javadoc)
	 * @see asit.moa.moaid.manager.RoleManager#getRoles()
	 */
	public List getRoles() throws RoleManagerException {
		return this.getSingle(false);
	}

	public static void main(String[] args) throws Exception {
	}
}
