/*
 * Verifies CMS signatures against the MoaSP server that XMLVerifyClientImplTest starts, plus an
 * in-memory LDAP directory. startDirectory starts both servers and rewrites the configuration: the
 * connection URL points at that server, and the ldap-mapping for the stranger's issuer points at
 * the directory's port. It then registers the mappings. Keys and certificates come from
 * XMLVerifyClientImplTest. The only test that needs the directory entry adds it and removes it in
 * finally, so the other tests see an empty directory whatever the order.
 */
package at.asit.verifysignaturetool.verification.client.impl;

import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.ca;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.cms;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.run;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.signer;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.signerKeys;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.stranger;
import static at.asit.verifysignaturetool.verification.client.impl.XMLVerifyClientImplTest.strangerKeys;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import at.asit.verifysignaturetool.VerificationException;
import at.asit.verifysignaturetool.config.Configuration;
import at.asit.verifysignaturetool.service.VerificationService;
import at.iaik.commons.ldap.LDAPClientFactory;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

/**
 * A CMS signature without its signer certificate, which the ldap-mapping of the configuration
 * finds in an in-memory directory, against the MOA-SP stand-in of {@link XMLVerifyClientImplTest}.
 */
public class CMSVerifyClientImplTest {

	/**
	 * DN of the entry that holds the stranger certificate during
	 * signerCertificateComesFromTheDirectory.
	 */
	private static final String SIGNER_DN = "cn=Stranger,dc=test";

	private static InMemoryDirectoryServer directory;

	@BeforeClass
	public static void startDirectory() throws Exception {
		XMLVerifyClientImplTest.startMOASP();
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=test");
		// A null schema turns off schema checking, so the device entry with serialNumber and
		// userCertificate;binary is accepted as it is.
		config.setSchema(null);
		// Port 0 takes any free loopback port; getListenPort gives the chosen port for the
		// ldap.url below.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		directory = new InMemoryDirectoryServer(config);
		directory.startListening();
		// The base entry must exist before entries can be added under it.
		directory.add("dn: dc=test", "objectClass: domain", "dc: test");
		// Pairs of pattern and replacement: the connection URL is aimed at the local server path.
		// The issuer name becomes CN=Stranger,C=AT, and the ldap.url that follows it gets the
		// directory port, with $1 keeping the whitespace between the two elements.
		XMLVerifyClientImplTest.configure("<connection.url>[^<]*SignatureVerification<", "<connection.url>"
				+ XMLVerifyClientImplTest.moaSP.url(XMLVerifyClientImplTest.PATH) + "<",
				"<issuer.name>CN=Test CA[^<]*</issuer.name>(\\s*)<ldap.url>[^<]*<", "<issuer.name>CN=Stranger,C=AT"
				+ "</issuer.name>$1<ldap.url>ldap://127.0.0.1:" + directory.getListenPort() + "/dc=test<");
		// as Configuration.init registers the mappings of the configuration
		LDAPClientFactory.getInstance().registerMappings(Configuration.getLDAPMappings());
	}

	@AfterClass
	public static void stopDirectory() {
		// true also closes connections that are still open.
		directory.shutDown(true);
		XMLVerifyClientImplTest.stopMOASP();
	}

	@Test
	public void signerCertificateComesFromTheDirectory() throws Exception {
		directory.add(new Entry(SIGNER_DN, new Attribute("objectClass", "device"), new Attribute("cn", "Stranger"),
				new Attribute("serialNumber", stranger.getSerialNumber().toString()),
				new Attribute("userCertificate;binary", stranger.getEncoded())));
		try {
			// The CMS carries no certificate, so the stranger's subject name in the output can
			// only come from the directory entry. The signature check gives 0, and the certificate
			// check gives 1.
			String out = run(cmsWithoutCertificate());
			assertTrue(out, out.contains("fileType=\"CMS/PKCS#7 signature\""));
			assertTrue(out, out.contains("subjectName=\"C=AT,CN=Stranger\""));
			assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=1"));
		} finally {
			// Removed whatever the outcome, so signerCertificateMissingFromTheDirectory finds no
			// entry.
			directory.delete(SIGNER_DN);
		}
	}

	@Test
	public void signerCertificateMissingFromTheDirectory() throws Exception {
		try {
			// Without the directory entry, verification throws rather than returning a result, and
			// the message names signatory 1.
			VerificationService.verify(cmsWithoutCertificate(), null);
			fail();
		} catch (VerificationException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("The signature holds no certificate of signatory 1."));
		}
	}

	@Test
	public void signerIsCheckedUpToTheTrustProfileAmongTheOtherCertificates() throws Exception {
		byte[] data = "Hello chain".getBytes(StandardCharsets.UTF_8);
		// The signer with ca and stranger as extra certificates passes both checks. The stranger
		// as signer with ca and signer included still gets certificateCheckCode 1, so extra
		// certificates in the CMS do not make it pass.
		String out = run(cms(data, true, signerKeys.getPrivate(), signer, true, ca, stranger));
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=0"));
		out = run(cms(data, true, strangerKeys.getPrivate(), stranger, true, ca, signer));
		assertTrue(out, out.contains("subjectName=\"C=AT,CN=Stranger\""));
		assertTrue(out, out.contains("typeOfVerication=CMS,signatureCheckCode=0,certificateCheckCode=1"));
	}

	private static byte[] cmsWithoutCertificate() throws Exception {
		// Encapsulated content signed by the stranger; the last false leaves its certificate out
		// of the CMS.
		return cms("Hello LDAP".getBytes(StandardCharsets.UTF_8), true, strangerKeys.getPrivate(), stranger, false);
	}
}
