/*
 * Tomcat realm that logs users in by exchanging a SAML artifact with MOA-ID for a MOAIDPrincipal.
 * The artifact overload of authenticate starts the realm lazily, which looks up a RoleVerificator
 * in the server's global naming context under resourceName. It then fetches the principal from the
 * configured service URL, lets the verificator set its roles, adds the configured auto roles, and
 * accepts the login only when at least one role results. The other authenticate overloads and the
 * username lookups return null.
 */
package asit.moa.moaid;

import asit.moa.client.ClientFactory;
import asit.moa.client.id.MOAIDClient;
import asit.moa.client.id.MOAIDPrincipal;

import java.beans.PropertyChangeListener;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.naming.Context;

import org.apache.catalina.Container;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.Realm;
import org.apache.catalina.ServerFactory;
import org.apache.catalina.core.StandardServer;
import org.apache.catalina.realm.GenericPrincipal;
import org.apache.catalina.realm.RealmBase;

/*
 * Ein Realm, welches sich mit MOA-ID authentifiziert.
 */
public class MOAIDRealm extends RealmBase implements Realm{

	/**
	 * Kept only for getContainer and setContainer; nothing else here reads it.
	 */
	private Container container;
	private String moaidurl_;
	private String sslstore_;
	private String sslpwd_;
	
	/**
	 * Roles given to every principal MOA-ID returns; setAutoRoles swaps in the caller's list
	 * itself.
	 */
	private List autoRoles_ = new ArrayList();
	
	/**
	 * Name looked up in the global naming context by start(); defaults to "RoleVerificator".
	 */
	protected String resourceName = "RoleVerificator";
	protected RoleVerificator roleVerificator_ = null;
	
	private String sslstoretype_;
	
	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#getContainer()
	 */
	public Container getContainer() {
		
		return container;
	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#setContainer(org.apache.catalina.Container)
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#getInfo()
	 */
	public String getInfo() {
		return "MOAID";
	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void addPropertyChangeListener(PropertyChangeListener arg0) {

	}
	/*
	 * Loest das SAML Artefakt bei MOA-ID ein; der zweite Parameter wird ignoriert.
	 */
	public Principal authenticate(String artifact,String notUsedParameter) {
		
		log("MOAIDRealm Authentifizierung");
		log(new StringBuffer().append("RoleVerificator: ").append(roleVerificator_).toString());
		// Lazy start covers a realm whose start() was never called or failed earlier; any failure
		// refuses the login with null instead of throwing.
		if(roleVerificator_ == null)
		{
			try
			{
				start();
			}
			catch (Exception err)
			{
				return null;
			}
			if(roleVerificator_ == null)
			{
				return null;
			}
		}
		
		log("ok going to fetch data.");
		
		try
		{		
			MOAIDClient client = ClientFactory.getMOAIDClient();
			client.setSAMLArtifact(artifact);
			// The trust store is applied only for a non-empty path; otherwise the client's own SSL
			// settings are used.
			if(sslstore_!=null && !"".equals(sslstore_))
			{
				log(new StringBuffer().append("Setze SSL Optionen: ").append(sslstore_).toString());
				client.setSSLTrustStore(sslstore_,sslpwd_,sslstoretype_);
			}
		
			new MOAIDPrincipal(this,null,null,new ArrayList());
			
			//Fetche nun den Authentication Daten und erstelle das Principal
			log("Fetche Authentifizierungsdaten von MOA-ID");
			MOAIDPrincipal data = client.getAuthenticationData(moaidurl_);
			log(new StringBuffer().append("Prinicipal null ? ").append(data == null).toString());
			if(data == null)
			{
				//Wenn etwas nicht stimmt,dann wird der Login abgebrochen
				return null;
			}
			log("Anmeldedaten:");
			log(new StringBuffer().append("NameIdentifier: ").append(data.getNameIdentifier()).toString());
			log(new StringBuffer().append("NameQualifier: ").append(data.getNameQualifier()).toString());
			//Nun updaten wir die Rolen.
			log("Hole und update roles");
			// Order matters: the verificator may replace the roles wholesale, so auto roles are
			// merged afterwards to survive.
			roleVerificator_.updateRoles(data);
			addAutoRoles(data);
			log(new StringBuffer().append("Anzahl der gefundenen Roles: ").append(data.getRoles().length).toString());
			log(new StringBuffer().append("Roles: ").append(Arrays.asList(data.getRoles()).toString()).toString());
			
			// With a non-empty auto role list this check never fails, so every principal MOA-ID
			// returns is accepted even if the verificator found no roles.
			if(data.getRoles().length == 0)
			{
				return null;
			}
			else
			{
				//Und dann würde ich sagen, geben wie die Daten zurück.
				data.setRealm(this);
				return data;
			
			}
		
		}
		catch(Exception e)
		{
			//In case of error, return unauthorized as principal.
			e.printStackTrace();
			// Any failure while fetching or processing the data refuses the login.
			return null;
		}
	}
	
	/**
	 * Builds a new array with auto roles first, then the current ones; e.g. auto ["user"] and
	 * current ["admin"] give ["user","admin"]. Duplicates are kept, and null current roles leave
	 * only the auto roles.
	 */
	private void addAutoRoles(MOAIDPrincipal principal)
	{
		String[] currentRoles = principal.getRoles();
		Vector all = new Vector();
		all.addAll(autoRoles_);
		if(currentRoles != null)	
			for(int i = 0;i<currentRoles.length;i++)
				all.add(currentRoles[i]);
		String[] newRoles = new String[all.size()];
		all.copyInto(newRoles);
		principal.setRoles(newRoles);				
	}
	
	/**
	 * Each of these four setters stores a value read in authenticate; the parameter is named url
	 * in all of them, though the others hold a store path, type or password.
	 */
	public void setMOAIDUrl(String url)
	{
		moaidurl_ = url;
	}
	
	public void setMOAIDSSLStore(String url)
	{
		sslstore_ = url;
	}
	
	public void setMOAIDSSLStoreType(String url)
	{
		sslstoretype_ = url;
	}
	
	
	
	public void setMOAIDSSLPassword(String url)
	{
		sslpwd_ = url;
	}

	
	
	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#authenticate(java.security.cert.X509Certificate[])
	 */
	public Principal authenticate(X509Certificate[] arg0) {
		// Certificate login is not supported and always returns null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#hasRole(java.security.Principal, java.lang.String)
	 */
	public boolean hasRole(Principal principal, String roleName) 
	{
		// Only MOAIDPrincipal instances are checked; the cast relies on them being
		// GenericPrincipal. Any other principal gets false.
		if(principal instanceof MOAIDPrincipal)
		{
			GenericPrincipal p = (GenericPrincipal)principal;		
			return p.hasRole(roleName);

		}	
		return false;
	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public void removePropertyChangeListener(PropertyChangeListener arg0) {

	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#authenticate(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public Principal authenticate(
		String arg0,
		String arg1,
		String arg2,
		String arg3,
		String arg4,
		String arg5,
		String arg6,
		String arg7) 
	{
		// This login form is not supported and always returns null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.apache.catalina.Realm#authenticate(java.lang.String, byte[])
	 */
	public Principal authenticate(String artifact, byte[] arg1) {

		return null;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	
	/**
	 * Synchronized so concurrent lazy starts from authenticate do not interleave. Any Throwable
	 * from the lookup is printed and swallowed; a still-null verificator then becomes a
	 * LifecycleException.
	 */
	public synchronized void start() throws LifecycleException
	{
		log("Starte MOAID Realm");
		
		try 
		{
			StandardServer server = (StandardServer)ServerFactory.getServer();
			Context context;
			context = server.getGlobalNamingContext();			
			log(new StringBuffer().append("Fetche RoleVerificator: ").append(resourceName).toString());
			roleVerificator_ = (RoleVerificator)context.lookup(resourceName);
			log(new StringBuffer().append("Role Verificator null?: ").append(roleVerificator_ == null).toString());
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
		if(roleVerificator_ == null)
			throw new LifecycleException("Kein RoleVerificator");
	}

	public synchronized void stop() throws LifecycleException
	{
		super.stop();		
	}
	/**
	 * Username and password lookups are not supported, so these RealmBase hooks return null.
	 */
	protected String getName() {
		return null;
	}

	protected String getPassword(String username) {
		return null;
	}

	protected Principal getPrincipal(String username) {
		return null;
	}

	/**
	 * Returns the live list, so changes to it affect later logins.
	 */
	public List getAutoRoles() 
	{
		return autoRoles_;
	}

	public void setAutoRoles(List autoRoles) {
		autoRoles_ = autoRoles;
	}

}
