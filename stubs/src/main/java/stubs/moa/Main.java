/*
 * Starts the four MOA stand-in servers (MOA-SP, MOA-SS, MOA-ID, MOA-ZS) on 127.0.0.1 and prints
 * their service URLs. Options (defaults in brackets):
 *   --sp-port [18081] --ss-port [18082] --id-port [18083] --zs-port [18084]   (0: a free port)
 *   --dir [moa-standins]             base folder of the defaults below
 *   --trustprofiles [DIR/trustprofiles]   one folder of trusted certificates per TrustProfileID
 *   --keystore [DIR/moa-ss.p12] --password [changeit]   MOA-SS keys, alias = KeyIdentifier
 *   --key-id [KG_allgemein] --trust-profile [Test-Signaturdienste]   used when the keystore is made
 *   --outbox [DIR/outbox] --notifier [none] --delay [1000]   MOA-ZS filing, notifier URL, delay in ms
 */
package stubs.moa;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Main {

	public static void main(String[] args) throws Exception {
		Map<String, String> o = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (!args[i].startsWith("--"))
				throw new IllegalArgumentException("Unknown argument: " + args[i]);
			o.put(args[i].substring(2), args[i + 1]);
		}
		String dir = get(o, "dir", "moa-standins");
		File trust = new File(get(o, "trustprofiles", dir + "/trustprofiles"));
		File keyStore = new File(get(o, "keystore", dir + "/moa-ss.p12"));
		char[] password = get(o, "password", "changeit").toCharArray();
		if (!keyStore.exists())
			MoaSS.createKeyStore(keyStore, password, get(o, "key-id", "KG_allgemein"),
					new File(trust, get(o, "trust-profile", "Test-Signaturdienste")));
		String path = "/moa-spss/services/SignatureVerification";
		System.out.println("MOA-SP: " + new MoaSP(trust).start(port(o, "sp-port", 18081), path).url(path));
		path = "/moa-spss/services/SignatureCreation";
		System.out.println("MOA-SS: " + new MoaSS(keyStore, password).start(port(o, "ss-port", 18082), path).url(path));
		path = "/moa-id-auth/services/GetAuthenticationData";
		SoapServer id = new MoaID().start(port(o, "id-port", 18083), path);
		System.out.println("MOA-ID: " + id.url(path) + " (login: " + id.url("/moa-id-auth/StartAuthentication") + ")");
		path = "/moa-zs/services/DeliveryRequest";
		System.out.println("MOA-ZS: " + new MoaZS(new File(get(o, "outbox", dir + "/outbox")), o.get("notifier"),
				Long.parseLong(get(o, "delay", "1000"))).start(port(o, "zs-port", 18084), path).url(path));
	}

	static String get(Map<String, String> o, String key, String def) {
		return o.containsKey(key) ? o.get(key) : def;
	}

	static int port(Map<String, String> o, String key, int def) {
		return Integer.parseInt(get(o, key, String.valueOf(def)));
	}
}
