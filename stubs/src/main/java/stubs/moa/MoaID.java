/*
 * Stand-in for the MOA-ID authentication server. Login step (instead of the citizen card):
 * GET .../StartAuthentication?GivenName=..&FamilyName=..&DateOfBirth=..&baseid=..&Target=..[&bkuURL=..][&OA=url]
 * issues a SAML 1.0 artifact (type 0x0001) for that identity and redirects to OA with
 * ?Target=..&SAMLArtifact=.. (without OA it answers the artifact as text). The SOAP operation
 * GetAuthenticationData (samlp:Request with samlp:AssertionArtifact) answers, once per artifact,
 * the samlp:Response with the saml:Assertion: PersonData (name, date of birth, base id), the bPK
 * of the Target as NameIdentifier and the bkuURL; an unknown artifact gets status samlp:Requester.
 */
package stubs.moa;

import at.iaik.commons.util.DateTimeUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MoaID extends SoapServer {

	static final String SAMLP = "urn:oasis:names:tc:SAML:1.0:protocol";
	static final String SAML = "urn:oasis:names:tc:SAML:1.0:assertion";
	static final String PR = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	protected Map<String, Map<String, String>> artifacts_ = new ConcurrentHashMap<String, Map<String, String>>();
	protected SecureRandom random_ = new SecureRandom();

	public SoapServer start(int port, String path) throws IOException {
		super.start(port, path);
		server_.createContext(path.substring(0, path.lastIndexOf("/services/")) + "/StartAuthentication", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				login(ex);
			}
		});
		return this;
	}

	/** Issues an artifact for the identity given by the query parameters. */
	public String issueArtifact(Map<String, String> identity) throws Exception {
		byte[] artifact = new byte[42];
		artifact[1] = 1;
		System.arraycopy(MessageDigest.getInstance("SHA-1").digest(url("").getBytes("UTF-8")), 0, artifact, 2, 20);
		byte[] handle = new byte[20];
		random_.nextBytes(handle);
		System.arraycopy(handle, 0, artifact, 22, 20);
		String b64 = Base64.getEncoder().encodeToString(artifact);
		artifacts_.put(b64, identity);
		return b64;
	}

	void login(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.indexOf('=') > 0)
				p.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		if (p.get("GivenName") == null || p.get("FamilyName") == null) {
			send(ex, 400, "text/plain; charset=UTF-8", "GivenName and FamilyName are required.".getBytes("UTF-8"));
			return;
		}
		try {
			String artifact = issueArtifact(p);
			if (p.get("OA") == null) {
				send(ex, 200, "text/plain; charset=UTF-8", artifact.getBytes("UTF-8"));
				return;
			}
			String oa = p.get("OA");
			ex.getResponseHeaders().set("Location", oa + (oa.indexOf('?') < 0 ? "?" : "&") + (p.get("Target") == null ? ""
					: "Target=" + URLEncoder.encode(p.get("Target"), "UTF-8") + "&") + "SAMLArtifact=" + URLEncoder.encode(artifact, "UTF-8"));
			send(ex, 302, "text/plain", new byte[0]);
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	protected Element answer(Element req, Document res) throws Exception {
		String now = DateTimeUtil.formatUTCDateTimeString(new Date());
		Element root = res.createElementNS(SAMLP, "samlp:Response");
		declare(root, "samlp", SAMLP);
		declare(root, "saml", SAML);
		declare(root, "pr", PR);
		declare(root, "xsi", XSI);
		root.setAttribute("ResponseID", id());
		root.setAttribute("InResponseTo", req.getAttribute("RequestID"));
		root.setAttribute("MajorVersion", "1");
		root.setAttribute("MinorVersion", "0");
		root.setAttribute("IssueInstant", now);
		Map<String, String> p = artifacts_.remove(String.valueOf(text(req, "AssertionArtifact")));
		Element status = add(root, SAMLP, "samlp:Status", null);
		add(status, SAMLP, "samlp:StatusCode", null).setAttribute("Value", p == null ? "samlp:Requester" : "samlp:Success");
		if (p == null) {
			add(status, SAMLP, "samlp:StatusMessage", "Unknown SAML artifact");
			return root;
		}
		Element a = add(root, SAML, "saml:Assertion", null);
		a.setAttribute("MajorVersion", "1");
		a.setAttribute("MinorVersion", "0");
		a.setAttribute("AssertionID", id());
		a.setAttribute("Issuer", url(""));
		a.setAttribute("IssueInstant", now);
		Element statement = add(a, SAML, "saml:AttributeStatement", null);
		Element nameId = add(add(statement, SAML, "saml:Subject", null), SAML, "saml:NameIdentifier", null);
		if (p.get("baseid") != null && p.get("Target") != null) {
			String target = "urn:publicid:gv.at:cdid+" + p.get("Target");
			nameId.setAttribute("NameQualifier", target);
			nameId.setTextContent(Base64.getEncoder().encodeToString(
					MessageDigest.getInstance("SHA-1").digest((p.get("baseid") + "+" + target).getBytes("UTF-8"))));
		}
		Element person = add(attribute(statement, "PersonData"), PR, "pr:Person", null);
		person.setAttributeNS(XSI, "xsi:type", "pr:PhysicalPersonType");
		if (p.get("baseid") != null) {
			Element id = add(person, PR, "pr:Identification", null);
			add(id, PR, "pr:Value", p.get("baseid"));
			add(id, PR, "pr:Type", "urn:publicid:gv.at:baseid");
		}
		Element name = add(person, PR, "pr:Name", null);
		add(name, PR, "pr:GivenName", p.get("GivenName"));
		add(name, PR, "pr:FamilyName", p.get("FamilyName")).setAttribute("primary", "undefined");
		if (p.get("DateOfBirth") != null)
			add(person, PR, "pr:DateOfBirth", p.get("DateOfBirth"));
		if (p.get("bkuURL") != null)
			attribute(statement, "bkuURL").setTextContent(p.get("bkuURL"));
		return root;
	}

	static Element attribute(Element statement, String name) {
		Element attr = add(statement, SAML, "saml:Attribute", null);
		attr.setAttribute("AttributeName", name);
		attr.setAttribute("AttributeNamespace", "http://reference.e-government.gv.at/namespace/moa/20020822#");
		return add(attr, SAML, "saml:AttributeValue", null);
	}

	String id() {
		return "id" + Long.toHexString(random_.nextLong() & Long.MAX_VALUE);
	}
}
