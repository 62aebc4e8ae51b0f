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
		Map<String, String> options = new HashMap<String, String>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (!args[i].startsWith("--"))
				throw new IllegalArgumentException("Unknown argument: " + args[i]);
			options.put(args[i].substring(2), args[i + 1]);
		}
		String dir = get(options, "dir", "moa-standins");
		File trust = new File(get(options, "trustprofiles", dir + "/trustprofiles"));
		File keyStore = new File(get(options, "keystore", dir + "/moa-ss.p12"));
		char[] password = get(options, "password", "changeit").toCharArray();
		if (!keyStore.exists())
			MoaSS.createKeyStore(keyStore, password, get(options, "key-id", "KG_allgemein"),
					new File(trust, get(options, "trust-profile", "Test-Signaturdienste")));
		String path = "/moa-spss/services/SignatureVerification";
		System.out.println("MOA-SP: " + new MoaSP(trust).start(port(options, "sp-port", 18081), path).url(path));
		path = "/moa-spss/services/SignatureCreation";
		System.out.println("MOA-SS: " + new MoaSS(keyStore, password).start(port(options, "ss-port", 18082), path).url(path));
		path = "/moa-id-auth/services/GetAuthenticationData";
		SoapServer id = new MoaID().start(port(options, "id-port", 18083), path);
		System.out.println("MOA-ID: " + id.url(path) + " (login: " + id.url("/moa-id-auth/StartAuthentication") + ")");
		path = "/moa-zs/services/DeliveryRequest";
		System.out.println("MOA-ZS: " + new MoaZS(new File(get(options, "outbox", dir + "/outbox")), options.get("notifier"),
				Long.parseLong(get(options, "delay", "1000"))).start(port(options, "zs-port", 18084), path).url(path));
	}

	static String get(Map<String, String> options, String key, String def) {
		return options.containsKey(key) ? options.get(key) : def;
	}

	static int port(Map<String, String> options, String key, int def) {
		return Integer.parseInt(get(options, key, String.valueOf(def)));
	}
}
