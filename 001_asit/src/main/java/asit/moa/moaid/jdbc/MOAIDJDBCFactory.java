package asit.moa.moaid.jdbc;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

public class MOAIDJDBCFactory implements ObjectFactory 
{
	public Object getObjectInstance (Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception
	{
		if(obj == null)
			return null;
		if(!(obj instanceof Reference))
			return null;
		Reference ref = (Reference)obj;
		//Sollte gar keine Role Management Resource sein, so gibt es dafür mal NULL retour.
		if(!"asit.moa.moaid.RoleVerificator".equals(ref.getClassName()))
			return null;
		RefAddr ra = null;
		//Fetche nun alle Properties.
		
		ra = ref.get("driver");
		if(ra == null)
			return null;  	
		Class.forName(ra.getContent().toString());
				
		ra = ref.get("url");
		if(ra == null)
			return null;   
		
		//Create Verifikator
		JDBCRoleVerificator verificator = new JDBCRoleVerificator(ra.getContent().toString());
		return verificator;
	}		
}
