package at.asit.verifysignaturetool.verification.filter;

import at.asit.verifysignaturetool.config.Configuration;
import at.iaik.commons.util.MiscUtil;

import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * This factory is used to instantiate VerifyFilters. The factory takes care that once created instances 
 * of the VerifyFilters get reused to increase performance and to reduce memory usage. Of course this
 * makes only sense if the VerifyFilters are thread-safe and do not require separate instances.
 * All declared members of the factory are static.
 * 
 *
 */
public final class VerifyFilterFactory {

	private final static Logger LOG = Logger.getLogger(VerifyFilterFactory.class);

	private static Hashtable<String, VerifyFilter[]> cachedInstances = new Hashtable<String, VerifyFilter[]>();
	
	/**
	 * The constructor is hidden. Just static methods get provided by this class.
	 */
	private VerifyFilterFactory() {}
	
	/**
	 * This method returns the VerifyFilters for given format id. The returned instances could be already 
	 * (during runtime) created instances.
	 * @param formatId
	 * @return the VerifyFilters, or <code>null</code> if no filter is configured for the format id.
	 * @throws VerifyFilterConfigurationException is thrown when there is a problem with the configuration.
	 */
	public synchronized static VerifyFilter[] getInstances(String formatId) throws VerifyFilterConfigurationException {
		VerifyFilter[] verifyFilters = cachedInstances.get(formatId);
		if(verifyFilters == null) {
			LOG.debug("Verify filter for format id \"" + formatId + "\" has not been instantiated yet. Instantiation needed.");
			
			// retrieve name of class which implements the VerifyFilter interface and shall get instantiated:
			// there is an own instance per format id
			String[] verifierImplClassNames = Configuration.getVerifyFilterImplFromFormatId(formatId);
			if(MiscUtil.isEmpty(verifierImplClassNames)) {
				LOG.info("There is no filter configured for file type \"" + formatId + "\".");
				return null;
			}
			
			verifyFilters = new VerifyFilter[verifierImplClassNames.length];
			
			try {
				for (int i = 0; i < verifierImplClassNames.length; i++) {
					Object vObj = Class.forName(verifierImplClassNames[i]).newInstance();
					if (vObj instanceof VerifyFilter) {
						verifyFilters[i] = (VerifyFilter) vObj;
					} else {
						throw new VerifyFilterConfigurationException("Declared class does not implement " + VerifyFilter.class.getName());
					}
				}
			} catch (ClassNotFoundException e) {
				throw new VerifyFilterConfigurationException("Declared implementation of VerifyFilter \"" + e.getMessage() + "\" not found.");
			} catch (InstantiationException e) {
				throw new VerifyFilterConfigurationException(e.getMessage(), e);
			} catch (IllegalAccessException e) {
				throw new VerifyFilterConfigurationException(e.getMessage(), e);
			}
			
			// cache verifier so that there is not necessarily needed to parse the configuration or to create a new instance
			// every time
			cachedInstances.put(formatId, verifyFilters);
		} else {
			LOG.debug("Verify filter for format id \"" + formatId + "\" has already been instantiated. Returning cached instance...");
		}
		return verifyFilters;
	}

}
