/*
 * Reads a named profile as an ordered list of constant text pieces from a properties file, using
 * keys of the form name.number sorted numerically. matches tests that the pieces occur in the text
 * in that order. parseVariableElements fills each entry with the text found between its constant
 * and the next one. Both methods walk profileEntries_, which the constructor fills, so a profile
 * whose file failed to load has no entry list.
 */
package at.asit.formatdetection.impl.strafregisterbescheinigung;

import at.iaik.commons.util.IOUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Profile {
	private Logger log = Logger.getLogger(this.getClass());
	private String profileName_ = null;
	/**
	 * Entries are held in ascending sequence-number order.
	 */
	private Vector<ProfileEntry> profileEntries_ = null;

	public String getProfileName() {
		return profileName_;
	}

	public Vector<ProfileEntry> getProfileEntries() {
		return profileEntries_;
	}

	public void setProfileName(String name) {
		profileName_ = name;
	}

	public void setProfileEntries(Vector<ProfileEntry> entries) {
		profileEntries_ = entries;
	}

	public Profile(String name, String cfgFile) {

        profileName_ = name;
		Properties prop = new Properties();
        try {
            prop.load(IOUtil.getResourceAsStream(cfgFile));
        } catch (IOException e) {
            log.warn("Unable to read profile from config file" + cfgFile);
            // Returning here leaves profileEntries_ null.
            return;
        }

        Enumeration keys = prop.keys();
        // Integer keys sort numerically. For example, p.10, p.2 and p.1 give the order 1, 2, 10
        // rather than the string order 1, 10, 2.
        TreeMap<Integer, String> profileKeys = new TreeMap<Integer, String>();
        while(keys.hasMoreElements()) {
        	String curKey = (String)keys.nextElement();
        	if(curKey.startsWith(name + ".")) {
        		String sequenceNumber = curKey.substring(name.length() + 1);
        		// A non-numeric suffix throws NumberFormatException. Keys such as p.1 and p.01 map
        		// to the same number, so only one of them is kept.
        		int num = Integer.parseInt(sequenceNumber);

        		profileKeys.put(num, curKey);
        	}
        }
		Collection<String> allVals = profileKeys.values();

		String[] sortedProfileKeys = allVals.toArray(new String[allVals.size()]);
		profileEntries_ = new Vector<ProfileEntry>(allVals.size());

		for(int i = 0; i < allVals.size(); i++) {
			profileEntries_.add(new ProfileEntry(prop.getProperty(sortedProfileKeys[i])));
		}
		return;
	}

	public boolean matches(String text) {
		int startIndex = 0;
		String textSegment;
		String textToSearchThrough;

		for(int i = 0; i < profileEntries_.size(); i++) {
			textSegment = profileEntries_.get(i).getConstText();
			// Surrounding whitespace in the constant is ignored when matching.
			textSegment = textSegment.trim();
			textToSearchThrough = text.substring(startIndex);
			if(textToSearchThrough.contains(textSegment) == false) {
				log.debug("Constant text " + textSegment + " not found in given string");
				return false;
			}
			// Each search resumes after the previous match. For example, in "abcXdefYghi" with
			// constants "c" and "Y", "c" is found at 2, so startIndex becomes 3, then "Y" is at 4
			// in the rest, so startIndex becomes 8.
			startIndex = startIndex + textToSearchThrough.indexOf(textSegment) + textSegment.length();
		}
		return true;
	}

	/**
	 * Splits the text according to the given profile entries and sets the respective fields
	 * in the profile entries.
	 * @param text the text to split
	 */
	public void parseVariableElements(String text) {
		int startIndex = 0;
		for(int i = 0; i < profileEntries_.size(); i++) {
			// The last entry takes all text after its constant. Unlike matches, constants are not
			// trimmed here.
			if(i == profileEntries_.size() - 1) {
				String curVal = profileEntries_.get(i).getConstText();
				int indexInText = text.indexOf(curVal, startIndex);
				profileEntries_.get(i).setVarText(text.substring(indexInText + curVal.length()));
			} else {
				String curVal = profileEntries_.get(i).getConstText();
				String nextVal = profileEntries_.get(i + 1).getConstText();
				int indexInText = text.indexOf(curVal, startIndex);
				int nextIndex = text.indexOf(nextVal, indexInText + curVal.length());
				// When the next constant is absent, indexOf gives -1, which is below the start, so
				// the variable text is null.
				String varText = nextIndex < indexInText + curVal.length() ? null : text.substring(indexInText + curVal.length(), nextIndex);
				profileEntries_.get(i).setVarText(varText);
				startIndex = indexInText + curVal.length();
			}
		}
	}

	/**
	 * Searches the profile entries. If an entry whose constText contains label is found the entry is returned, otherwise the method returns null.
	 * @param label the text to look for
	 * @return the first matching entry or null
	 */
	public ProfileEntry getEntryContainingConstString(String label) {
		// Entries are searched in sequence order, so the lowest-numbered match wins.
		for(int i = 0; i < profileEntries_.size(); i++) {
			ProfileEntry currentEntry = profileEntries_.get(i);
			if(currentEntry.getConstText().contains(label))
				return currentEntry;
		}
		return null;
	}

}
