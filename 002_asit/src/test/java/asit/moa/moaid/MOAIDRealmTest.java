package asit.moa.moaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import asit.moa.client.id.MOAIDPrincipal;
import asit.moa.moaid.manager.JDBCRoleManager;
import asit.moa.moaid.manager.JDBCRoleManagerTest;

import java.io.File;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.Engine;
import org.apache.catalina.ServerFactory;
import org.apache.catalina.core.StandardServer;
import org.apache.catalina.startup.Catalina;
import org.apache.commons.digester.Digester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.moa.MoaID;

/** MOAIDRealm and MOAIDJDBCFactory in Tomcat 5.0.28, configured by src/main/tomcat/server.xml, against the MOA-ID stand-in. */
public class MOAIDRealmTest {

	static MoaID id;
	static StandardServer server;
	static MOAIDRealm realm;
	static JDBCRoleManager manager;

	@BeforeClass
	public static void start() throws Exception {
		// The role database must exist before the manager connects to it.
		JDBCRoleManagerTest.createRoleDatabase();
		manager = new JDBCRoleManager(JDBCRoleManagerTest.URL);
		id = new MoaID();
		id.start(0, "/moa-id-auth/services/GetAuthenticationData");
		// Turns on Tomcat's naming, which server.xml's resources need.
		System.setProperty("catalina.useNaming", "true");
		// The subclass reaches the protected createStartDigester. Parsing builds the server, which
		// is then fetched from ServerFactory.
		new Catalina() {
			{
				Digester digester = createStartDigester();
				digester.push(this);
				digester.parse(new File("src/main/tomcat/server.xml"));
			}
		};
		server = (StandardServer) ServerFactory.getServer();
		realm = (MOAIDRealm) ((Engine) server.findServices()[0].getContainer()).getRealm();
		realm.setMOAIDUrl(id.url("/moa-id-auth/services/GetAuthenticationData"));
		server.initialize();
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		id.stop();
	}

	/** Registers the citizen with the bPK that MOA-ID gives him for the target and the roles. */
	static void register(String givenName, String familyName, String baseId, String... roles) throws Exception {
		// The date of birth matches the one artifact() sends.
		Citizen c = JDBCRoleManagerTest.citizen(givenName, familyName, "1970-01-02");
		manager.addCitizen(c);
		// bPK = Base64(SHA-1(baseId + "+urn:publicid:gv.at:cdid+BF")), a 20-byte digest giving 28
		// characters.
		manager.addBPK(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
				(baseId + "+urn:publicid:gv.at:cdid+BF").getBytes("UTF-8"))), c);
		for (String role : roles) {
			// getRoleId gives -1 for an unknown role. Roles persist across tests in the shared
			// database, so each is added only once.
			if (manager.getRoleId(role) == -1)
				manager.addRole(role);
			manager.addCitizenRole(role, c);
		}
	}

	/** The artifact of a login at the MOA-ID stand-in. */
	static String artifact(String givenName, String familyName, String baseId) throws Exception {
		Map<String, String> identity = new HashMap<String, String>();
		identity.put("GivenName", givenName);
		identity.put("FamilyName", familyName);
		identity.put("DateOfBirth", "1970-01-02");
		identity.put("baseid", baseId);
		identity.put("Target", "BF");
		return id.issueArtifact(identity);
	}

	/** The citizen of the artifact logs in with his roles from the role database, each of which the realm grants. */
	@Test
	public void loginWithRoles() throws Exception {
		register("Max", "Mustermann", "AAAAAAAAAAAAAAAAAAAAAAAA", "user", "admin");
		// The artifact is the whole credential; the password is empty.
		MOAIDPrincipal p = (MOAIDPrincipal) realm.authenticate(artifact("Max", "Mustermann", "AAAAAAAAAAAAAAAAAAAAAAAA"), "");
		assertEquals("Mustermann", p.getFamilyName());
		assertTrue(realm.hasRole(p, "user"));
		assertTrue(realm.hasRole(p, "admin"));
		assertFalse(realm.hasRole(p, "root"));
	}

	/** A citizen without roles, and one whose bPK is registered under another name, are refused. */
	@Test
	public void refused() throws Exception {
		register("Erika", "Musterfrau", "BBBBBBBBBBBBBBBBBBBBBBBB");
		// A citizen without roles is refused.
		assertNull(realm.authenticate(artifact("Erika", "Musterfrau", "BBBBBBBBBBBBBBBBBBBBBBBB"), ""));
		register("Otto", "Normal", "CCCCCCCCCCCCCCCCCCCCCCCC", "user");
		// The bPK matches, but it is registered under another family name, so the login is
		// refused.
		assertNull(realm.authenticate(artifact("Otto", "Anders", "CCCCCCCCCCCCCCCCCCCCCCCC"), ""));
	}
}
