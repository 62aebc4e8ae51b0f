/*
 * Holds the application's connection settings as string key-value pairs in one static table, so
 * every instance of this Struts form bean reads and writes the same values. loadFromConfigFile
 * replaces the table with the contents of a properties file under /WEB-INF/res of the web
 * application. The getters and setters expose the ten known keys for form binding, and
 * writeToConfigFile stores those keys back into the same file. Until a load or a setter fills a
 * key, its getter returns null.
 */
package asit.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.struts.validator.ValidatorForm;

public class Configuration extends ValidatorForm  
{
	/**
	 * Not final: changing it redirects both loadFromConfigFile and writeToConfigFile, since both
	 * resolve this same name under /WEB-INF/res/.
	 */
	public static String CONFIG_FILE = "config.properties";
		
	/**
	 * Static, so all instances and all requests share one table. Hashtable rejects null values, so
	 * passing null to any setter throws NullPointerException.
	 */
	protected static Hashtable values_ = new Hashtable();
	
	/**
	 * Each constant below is both the key in the table and the property name in the file.
	 */
	protected static final String MOASS_HOST = "MOASSHost";
	protected static final String MOASS_KEYID = "MOASSKeyIdentifier";

	protected static final String MOASP_HOST = "MOASPHost";
	protected static final String MOASP_TRUSTPROFILE = "MOASPTrustProfile";
	protected static final String MOASP_CERTIFICATE = "MOASPCertificate";

	protected static final String MOAZS_URL = "MOAZSURL";
	protected static final String SSURL = "SSURL";

	protected static final String MOA_SENDER = "MOASender";
	protected static final String MOAZS_SENDER = "MOAZSSender";

	protected static final String MOAZS_KEYIDENTIFER = "MOAZSKeyIdentifier";

	
	public Configuration() {
	}

	public String getMOAZSKeyIdentifier() {
		return (String) values_.get(MOAZS_KEYIDENTIFER);
	}

	public void setMOAZSKeyIdentifier(String keyid) {
		values_.put(MOAZS_KEYIDENTIFER, keyid);

	}

	
	public String getMOAZSSender() {
		return (String) values_.get(MOAZS_SENDER);
	}
	
	public void setMOAZSSender(String sender) {
		values_.put(MOAZS_SENDER, sender);

	}
	
	public String getMOASender() {
		return (String) values_.get(MOA_SENDER);
	}

	public void setMOASender(String sender) {
		values_.put(MOA_SENDER, sender);

	}

	public String getMOAZSURL() {
		return (String) values_.get(MOAZS_URL);
	}

	public void setMOAZSURL(String url) {
		values_.put(MOAZS_URL, url);
	}
	
	public String getMOASSHost() {
		return (String) values_.get(MOASS_HOST);
	}

	
	public String getSSURL() {
		return (String) values_.get(SSURL);
	}

	
	public String getMOASSKeyIdentifier() {
		return (String) values_.get(MOASS_KEYID);
	}
	
	public void setMOASSHost(String moass_host) {
		values_.put(MOASS_HOST, moass_host);
	}

	public void setSSURL(String ssurl) {
		values_.put(SSURL, ssurl);
	}

	public void setMOASSKeyIdentifier(String moass_keyid) {
		values_.put(MOASS_KEYID, moass_keyid);
	}

	public String getMOASPHost() {
		return (String) values_.get(MOASP_HOST);
	}

	public String getMOASPTrustProfile() {
		return (String) values_.get(MOASP_TRUSTPROFILE);
	}

	public String getMOASPCertificate() {
		return (String) values_.get(MOASP_CERTIFICATE);
	}

	

	public void setMOASPHost(String moasp_host) {
		values_.put(MOASP_HOST, moasp_host);
	}

	public void setMOASPTrustProfile(String moasp_trustprofile) {
		values_.put(MOASP_TRUSTPROFILE, moasp_trustprofile);
	}

	public void setMOASPCertificate(String moasp_certificate) {
		values_.put(MOASP_CERTIFICATE, moasp_certificate);
	}

	/**
	 * Clears first, so a missing file leaves every getter returning null rather than keeping
	 * earlier values. Every key in the file is copied, including keys that no getter reads.
	 */
	public void loadFromConfigFile(ServletContext context) throws IOException {
		values_.clear();
		Properties props = new Properties();
		String configFile = context.getRealPath("/WEB-INF/res/" + CONFIG_FILE); 
		if (new File(configFile).exists()) {
			props.load(new FileInputStream(configFile));
		}
		Enumeration e = props.keys();
		while (e.hasMoreElements()) {
			String next = (String) e.nextElement();
			values_.put(next, props.getProperty(next));
		}		
	}

	/**
	 * Only the ten keys with getters are written, and only those that hold a value. Keys loaded
	 * from the file but unknown here are therefore dropped when the file is rewritten, since the
	 * file is overwritten as a whole.
	 */
	public void writeToConfigFile(ServletContext context) throws IOException {
		Properties props = new Properties();
		setIfPresent(props, MOASS_HOST, this.getMOASSHost());
		setIfPresent(props, MOASS_KEYID, this.getMOASSKeyIdentifier());
		setIfPresent(props, MOASP_HOST, this.getMOASPHost());
		setIfPresent(props, MOASP_TRUSTPROFILE, this.getMOASPTrustProfile());
		setIfPresent(props, MOASP_CERTIFICATE, this.getMOASPCertificate());

		setIfPresent(props, SSURL, this.getSSURL());

		setIfPresent(props, MOAZS_URL, this.getMOAZSURL());

		setIfPresent(props, MOA_SENDER, this.getMOASender());
		setIfPresent(props, MOAZS_SENDER, this.getMOAZSSender());

		setIfPresent(props, MOAZS_KEYIDENTIFER, this.getMOAZSKeyIdentifier());
		String configFile = context.getRealPath("/WEB-INF/res/" + CONFIG_FILE);
		FileOutputStream os = new FileOutputStream(configFile);
		props.store(os, "Configuration properties");
		os.flush();
		os.close();
	}

	/**
	 * Skips null because Properties, being a Hashtable, throws on null values; an absent setting
	 * is simply left out of the file.
	 */
	private static void setIfPresent(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

}
