/*
 * Sets a MOA-ID principal's roles from a database through JDBCRoleManager. The citizen is found by
 * the principal's name identifier, then given name, family name and birth date must all match the
 * stored record before the stored roles replace the principal's roles. A null input, missing
 * record, mismatch or any exception leaves the roles unchanged.
 */
package asit.moa.moaid.jdbc;

import asit.moa.client.ClientFactory;
import asit.moa.client.id.MOAIDClient;
import asit.moa.client.id.MOAIDPrincipal;
import asit.moa.moaid.Citizen;
import asit.moa.moaid.RoleVerificator;
import asit.moa.moaid.manager.JDBCRoleManager;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * JDBC Verifikator, zur Verifikation der Rolle durch Personenüberprüfung
 * der Zuordnung aus MOA-ID
 */
public class JDBCRoleVerificator implements RoleVerificator 
{

	private JDBCRoleManager manager_ = null;
	
	/**
	 * Exceptions from creating the manager propagate to the caller.
	 */
	public JDBCRoleVerificator(String url) throws Exception
	{
		manager_ = new JDBCRoleManager(url);

	}
	
	public void updateRoles(MOAIDPrincipal data)
	{
		if(data == null)				
			return;
		String bpk = data.getNameIdentifier();
		if(bpk == null)				
			return;
		try
		{
			//Suche den Citizen mit den entsprechenden Daten.
			int id = manager_.getCitizenId(bpk);				
			// -1 marks that no citizen is stored for this identifier.
			if(id == -1)
				return;
			Citizen c = manager_.getCitizen(id);				
			if(c == null)
				return;
			// Parses e.g. "1980-03-03" to midnight in the default time zone; Date.equals compares
			// exact instants, so the stored date must be that same instant. A parse failure is
			// caught below.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date dob = format.parse(data.getDateOfBirth());				
			// Comparison is exact and case-sensitive; any differing field blocks the roles.
			if(!c.getGivenName().equals(data.getGivenName()) || !c.getFamilyName().equals(data.getFamilyName())|| !c.getDateOfBirth().equals(dob))				
				return;
			//Rolen des Citizen Fetchen
			List roles = manager_.getRolesByCitizen(id);
			// Copies the role list into an array; a non-String element throws ClassCastException,
			// caught below.
			String[] roleNames = new String[roles.size()];
			int counter = 0;
			for(Iterator it = roles.iterator();it.hasNext();)
			{
				roleNames[counter]  =(String)it.next();
				counter++;
			}
			//Und am Daten setzen.
			data.setRoles(roleNames);				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}					
	}
	
	/**
	 * Runs the whole flow once: fetches a principal from MOA-ID with a fixed artifact and trust
	 * store, then updates its roles from the database.
	 */
	public static void main(String[] args) throws Exception
	{
		Class.forName("org.postgresql.Driver");
		MOAIDClient client = ClientFactory.getMOAIDClient();
		String artifact = URLDecoder.decode("AAF%2FBrdRfnMZ0xaHAXNYrQVGIbP%2FGUpEg0lhQhPKGW%2FF2mlEMuxOG%2FuF","UTF-8");	
		client.setSAMLArtifact(artifact);	
		client.setSSLTrustStore("c:/test/moaid.jks","TRUSTSTORE_PASSWORD",null);
		MOAIDPrincipal p = client.getAuthenticationData("https://localhost:8443/moa-id-auth/services/GetAuthenticationData");
		JDBCRoleVerificator verificator = new JDBCRoleVerificator("jdbc:postgresql://db.example/moaid?user=DB_USER&password=DB_PASSWORD");
		verificator.updateRoles(p);
		if(p == null)
			return;
		
		p.getRoles();
	}

}
