package at.asit.verifysignaturetool.verification.client;

import at.asit.verifysignaturetool.config.Configuration;
import at.iaik.commons.util.MiscUtil;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public final class VerifyClientFactory {

	private static final Logger LOG = Logger.getLogger(VerifyClientFactory.class);
	
	/**
	 * Holds one instance per format id. The same instance is returned to every caller.
	 */
	private static Hashtable<String, VerifyClient> cachedInstances = new Hashtable<String, VerifyClient>();
	
	private VerifyClientFactory() {
		//nothing
	}

	/**
	 * Provide instance of a verifier which is mapped to the file type with the specified format id.
	 * The implementing class is read from the configuration; created instances are cached
	 * per format id.
	 * 
	 * @return the verifier for the given format id
	 * @throws VerifyClientConfigurationException if the configured class cannot be instantiated
	 * or does not implement {@link VerifyClient}
	 * @throws VerifierNotConfiguredException if no verifier is configured for the format id
	 */
	public static synchronized VerifyClient getInstance(String formatId) throws VerifyClientConfigurationException, VerifierNotConfiguredException {
		// A null formatId makes Hashtable throw NullPointerException.
		VerifyClient verifier = cachedInstances.get(formatId);
		
		if (verifier == null) {
			LOG.debug("Verifier for format id \""+formatId+"\" has not been instantiated yet. Instantiation needed.");

			
			String verifierImplClassName = Configuration.getVerifyClientImplFromFormatId(formatId);
			
			if(MiscUtil.isEmpty(verifierImplClassName)){
				LOG.warn("No file type mapping found for \""+formatId+"\".");
				throw new VerifierNotConfiguredException("There is no verifier configured for file type \""+formatId+"\".");
			}

			try {
				// The configured class needs an accessible no-argument constructor.
				Object vObj = Class.forName(verifierImplClassName).newInstance();
					
				if ( !(vObj instanceof VerifyClient) ) {
					throw new VerifyClientConfigurationException("Declared class does not implement "+VerifyClient.class.getName()+".");
				} else {
					verifier = (VerifyClient) vObj;
				}
			} catch (ClassNotFoundException e) {
				throw new VerifyClientConfigurationException("Declared implementation of VerifyClient \""+
					verifierImplClassName+
					"\" not found.");
			} catch (InstantiationException e) {
				throw new VerifyClientConfigurationException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				throw new VerifyClientConfigurationException(e.getMessage(), e);
			}
			
			// Only successfully created verifiers are cached, so a failed lookup is retried on the
			// next call.
			cachedInstances.put(formatId, verifier);
		} else {
			LOG.debug("Verifier for format id \""+formatId+"\" has already been instantiated. Returning cached instance...");
		}

		return verifier;
	}

}
