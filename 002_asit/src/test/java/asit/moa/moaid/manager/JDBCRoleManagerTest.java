/*
 * Tests JDBCRoleManager against a PostgreSQL schema that is dropped and rebuilt from the shipped
 * SQL script before each test. The first test registers a citizen, attaches a bPK, roles and an
 * authority profile, and checks that removals cascade to the links. The second checks the exact
 * messages of the RoleManagerExceptions for duplicates and missing references. The static helpers
 * for creating the database and building citizens can also be called from other tests.
 */
package asit.moa.moaid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import asit.moa.moaid.Citizen;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

/** JDBCRoleManager against the role database (src/main/sql/roledb.sql) in PostgreSQL's database test. */
public class JDBCRoleManagerTest {

	/**
	 * The local PostgreSQL database "test", connecting as user postgres.
	 */
	public static final String URL = "jdbc:postgresql://127.0.0.1:5432/test?user=postgres";

	/** Creates the role database anew. */
	public static void createRoleDatabase() throws Exception {
		// The connection is closed in finally even if the drop or the schema script fails.
		Connection c = DriverManager.getConnection(URL);
		try {
			// All tables go in one statement, so links between them do not block the drop; IF
			// EXISTS lets this run on an empty database.
			c.createStatement().execute("DROP TABLE IF EXISTS citizen_roles, citizen_profiles, bpk, citizen, roles, profiles");
			// The whole schema script is sent as one statement string.
			c.createStatement().execute(new String(Files.readAllBytes(Paths.get("src/main/sql/roledb.sql")), "UTF-8"));
		} finally {
			c.close();
		}
	}

	public static Citizen citizen(String givenName, String familyName, String dateOfBirth) throws Exception {
		// Parsed in the JVM's default time zone; the same date string always yields an equal
		// Citizen.
		return new Citizen(givenName, familyName, new SimpleDateFormat("yyyy-MM-dd").parse(dateOfBirth));
	}

	JDBCRoleManager manager;
	Citizen max;

	@Before
	public void setUp() throws Exception {
		// Rebuilding before each test makes the -1 lookups and the role lists independent of test
		// order.
		createRoleDatabase();
		manager = new JDBCRoleManager(URL);
		max = citizen("Max", "Mustermann", "1970-01-02");
	}

	/** A citizen registered with his bPK gets roles and a profile; removing a role and the citizen takes back what hangs on them. */
	@Test
	public void administration() throws Exception {
		// -1 means no registered citizen.
		assertEquals(-1, manager.getCitizenId(max));
		manager.addCitizen(max);
		manager.addBPK("bpk-max", max);
		// Looking a citizen up by bPK and by name and birth date must give the same id.
		int id = manager.getCitizenId("bpk-max");
		assertEquals(id, manager.getCitizenId(max));
		assertEquals(max, manager.getCitizen(id));
		manager.addRole("user");
		manager.addRole("admin");
		manager.addCitizenRole("user", max);
		manager.addCitizenRole("admin", max);
		// getRoles is expected to return "admin" before "user", although the roles were added the
		// other way round.
		assertEquals(Arrays.asList("admin", "user"), manager.getRoles());
		// Compared as sets because the order of a citizen's roles is not asserted.
		assertEquals(new HashSet<Object>(Arrays.asList("admin", "user")), new HashSet<Object>(manager.getRolesByCitizen(id)));
		manager.addAuthorityProfile("Gemeinde");
		manager.addCitizenProfile("Gemeinde", max);
		assertEquals(Arrays.asList(max), manager.getCitizensByCommonName("Gemeinde", true));

		// Removing a role also removes its assignment to the citizen.
		manager.removeRole("admin");
		assertEquals(Arrays.asList("user"), manager.getRolesByCitizen(id));
		// Removing the citizen also removes their bPK and their profile link, as the three
		// assertions below show.
		manager.removeCitizen(max);
		assertEquals(-1, manager.getCitizenId("bpk-max"));
		assertEquals(Arrays.asList(), manager.getCitizens());
		assertEquals(Arrays.asList(), manager.getCitizensByCommonName("Gemeinde", true));
	}

	/** What registration and role assignment refuse: a citizen, bPK or role twice, a bPK of no registered citizen, an unknown role. */
	@Test
	public void refusals() throws Exception {
		manager.addCitizen(max);
		manager.addBPK("bpk-max", max);
		manager.addRole("user");
		Citizen other = citizen("Erika", "Mustermann", "1970-01-02");
		// assertThrows returns the exception, so each refusal is checked by its exact message.
		assertEquals("Citizen existiert bereits.", assertThrows(RoleManagerException.class, () -> manager.addCitizen(max)).getMessage());
		assertEquals("BPK existiert bereits.", assertThrows(RoleManagerException.class, () -> manager.addBPK("bpk-max", max)).getMessage());
		// A bPK can only be attached to a citizen who is already registered.
		assertEquals("Citizen existiert nicht.", assertThrows(RoleManagerException.class, () -> manager.addBPK("bpk-erika", other)).getMessage());
		assertEquals("Eintrag existiert bereits.", assertThrows(RoleManagerException.class, () -> manager.addRole("user")).getMessage());
		assertEquals("Eintrag existiert nicht.", assertThrows(RoleManagerException.class, () -> manager.addCitizenRole("admin", max)).getMessage());
	}
}
