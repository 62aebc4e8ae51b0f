/*
 * Holds a citizen's given name, family name and date of birth, and bases equality and hashing on
 * one text form, so two objects match when names and day of birth agree.
 */
package asit.moa.moaid;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Citizen 
{
	private String givenName_ = null;
	private String familyName_ = null;
	private Date dateOfBirth_ = null;
	
	public Citizen(String givenName,String familyName,Date dateOfBirth)
	{
		givenName_ = givenName;
		familyName_ = familyName;
		dateOfBirth_ = dateOfBirth;
	}
	
	public String toString()
	{
		// Only the day is printed, so two dates that differ only in time of day give the same
		// text; e.g. "A", "B" and 3 March 1980 give "A B (03.03.1980)".
		SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
		return new StringBuffer().append(givenName_).append(" ").append(familyName_).append(" (").append(format.format(dateOfBirth_)).append	(")").toString();
	}
	
	public boolean equals(Object obj)
	{
		// Compares text forms, so any object whose toString yields the same text counts as equal;
		// hashCode uses the same text to stay consistent.
		return this.toString().equals(obj.toString());
	}
	
	public int hashCode()
	{
		return this.toString().hashCode();
	}
	
	
	public static void main(String args[])
	{
		
	}

	public Date getDateOfBirth() {
		return dateOfBirth_;
	}

	public void setDateOfBirth(Date dateOfBirth) {
		dateOfBirth_ = dateOfBirth;
	}

	public String getFamilyName() {
		return familyName_;
	}

	public void setFamilyName(String familyName) {
		familyName_ = familyName;
	}

	public String getGivenName() {
		return givenName_;
	}

	public void setGivenName(String givenName) {
		givenName_ = givenName;
	}

}
