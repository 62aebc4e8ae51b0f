package asit.moa.client.id;

import java.security.Principal;

public	interface MOAIDPrincipalInterface extends Principal  {
	
	/**
	 * Returns the user's GivenName
	 * @return the user's GivenName
	 */
	String getGivenName() ;

	/**
	 * Returns the user's FamilyName
	 * @return the user's FamilyName
	 */
	String getFamilyName() ;

	/**
	 * Returns the user's DateOfBirth
	 * @return the user's DateOfBirth
	 */
	String getDateOfBirth() ;

	/**
	 * Returns the user's NameQualifier
	 * @return the user's NameQualifier
	 */
	String getNameQualifier() ;

	/**
	 * Returns the user's NameIdentifier
	 * @return the user's NameIdentifier
	 */
	String getNameIdentifier() ;

	/**
	 * Returns the user's StatusCode
	 * @return the user's StatusCode
	 */
	String getStatusCode() ;

	/**
	 * Sets the user's GivenName
	 * @param givenName the user's GivenName
	 */
	void setGivenName(String givenName) ;

	/**
	 * Sets the user's FamilyName
	 * @param familyName the user's FamilyName
	 */
	void setFamilyName(String familyName) ;

	/**
	 * Sets the user's DateOfBirth
	 * @param dateOfBirth the user's DateOfBirth
	 */
	void setDateOfBirth(String dateOfBirth) ;

	/**
	 * Sets the user's NameQualifier
	 * @param nameQualifier the user's NameQualifier
	 */
	void setNameQualifier(String nameQualifier) ;

	/**
	 * Sets the user's NameIdentifier
	 * @param nameIdentifier the user's NameIdentifier
	 */
	void setNameIdentifier(String nameIdentifier) ;

	/**
	 * Sets the user's StatusCode
	 * @param statusCode the user's StatusCode
	 */
	void setStatusCode(String statusCode) ;
}
