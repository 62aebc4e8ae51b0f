package at.asit.verifysignaturetool.logger;

import at.iaik.commons.util.MiscUtil;

import java.util.Hashtable;

public class SVLoggerFactory
{
	private Hashtable<String, SVLogger> loggerImpls;
	
	protected SVLoggerFactory()
	{
		loggerImpls = new Hashtable<String, SVLogger>();
	}
	
	public static SVLoggerFactory getInstance()
	{
		return new SVLoggerFactory();
	}
	
   /**
    * Erzeugt den abfragt anhand vollqualifiziertem Klassennamen äquivalente, vorhandene
    * oder neue Instanzen der entsprechenden Logging-Implementierung.
    * <p>
    * Ist die Klasse nicht im Classloader vorhanden, kann keine Instanziierung stattfinden.
    * Ist die geladende Klasse nicht vom erwarteten Typ, passiert das gleiche.
    * 
    * @param fullQualifiedName der vollqualifizierte Klassenname
    * @return eine Instanz der entsprechenden Logging-Implementierung
    * @throws SVLoggerException im Rahmen der Instanziierung auftretende Fehler
    */
	public synchronized SVLogger getLogger(String fullQualifiedName) throws SVLoggerException
	{
		MiscUtil.assertNotEmpty(fullQualifiedName, "Full qualified name");
		SVLogger loggerImpl = loggerImpls.get(fullQualifiedName);
		
		if (loggerImpl == null)
		{
			try
			{
				Class clazz = Class.forName(fullQualifiedName);
				Object instance = clazz.newInstance();
			
				if (!(instance instanceof SVLogger))
					throw new SVLoggerException("Die angegebene Logging-Implementierung basiert nicht auf " + SVLogger.class.getName() + ".");
				
				loggerImpl = (SVLogger) instance;
				loggerImpls.put(fullQualifiedName, loggerImpl);
			}
			catch (ClassNotFoundException e)
			{
				throw new SVLoggerException("Die angegebene Logging-Implementierung konnte nicht gefunden werden.");
			}
			catch (InstantiationException e)
			{
				throw new SVLoggerException("Die angegebene Logging-Implementierung konnte nicht instantiiert werden.");			
			}
			catch (IllegalAccessException e)
			{
				throw new SVLoggerException("Illegaler Zugriff beim Instantiieren der angegebenen Logging-Implementierung.");		
			}
			
		}
		
		return loggerImpl;
	}
}
