package asit.moa.moaid.manager;

import asit.moa.moaid.Citizen;

import java.util.List;

/**
 * <p>Interface für einen Role/AuthorityManager.</p>
 *
 */
public interface RoleManager {
	/** Add Connection between role and citizen
	 * @param role
	 * @param citizen
	 * @throws RoleManagerException if some error happen
	 */
	void addCitizenRole(String role, Citizen citizen) throws RoleManagerException;
	/** Remove Connection between role and citizen
	 * @param role
	 * @param citizen
	 * @throws RoleManagerException if some error happen
	 */
	void removeCitizenRole(String role, Citizen citizen) throws RoleManagerException;
	/** Removes all connections associated with a given role
	 * @param role
	 * @throws RoleManagerException if some error happen
	 */	
	void removeCitizenRoles(String role)throws RoleManagerException;
	/** Removes all connections associated with a given citizen
	 * @param citizen
	 * @throws RoleManagerException if some error happen
	 */
	void removeCitizenRoles(Citizen citizen)throws RoleManagerException;
	/** Add Connection between profile and citizen
	 * @param profile
	 * @param citizen
	 * @throws RoleManagerException if some error happen
	 */
	void addCitizenProfile(String profile, Citizen citizen) throws RoleManagerException;
	/** Remove Connection between profile and citizen
	 * @param profile
	 * @param citizen
	 * @throws RoleManagerException if some error happen
	 */
	void removeCitizenProfile(String profile, Citizen citizen) throws RoleManagerException;
	/** Removes all connections associated with a given profile
	 * @param profile
	 * @throws RoleManagerException if some error happen
	 */	
	void removeCitizenProfiles(String profile)throws RoleManagerException;
	/** Removes all connections associated with a given citizen
	 * @param citizen
	 * @throws RoleManagerException if some error happen
	 */
	void removeCitizenProfiles(Citizen citizen)throws RoleManagerException;
	/** Adds a Base64-encoded BPK to a given citizen
	 * @param citizen 
	 * @param base64BPK encoded to ASCII
	 * @throws RoleManagerException if citizen does not exist, or if the BPK is already assigned!
	 */
	void addBPK(String base64BPK,Citizen citizen) throws RoleManagerException;
	/** Removes a Base64-encoded BPK from associated citizen
	 * @param base64BPK
	 * @throws RoleManagerException if BPK does not exist.
	 */
	void removeBPK(String base64BPK) throws RoleManagerException;
	/** Add a citizen
	 * @param citizen
	 * @throws RoleManagerException if Citizen already exists!
	 */
	void addCitizen(Citizen citizen) throws RoleManagerException;
	/** Removes a Citizen, its role connections and BPKs
	 * @param citizen
	 * @throws RoleManagerException if citizen does not exist
	 */
	void removeCitizen(Citizen citizen) throws RoleManagerException;
	/** Returns all Citizens
	 * @return List of Citizen-objects
	 * @throws RoleManagerException if some error happen
	 */
	List getCitizens() throws RoleManagerException;
	//Allgemeine aka Pseudofunktionalitaet
	/** Adds a Role
	 * @param role
	 * @throws RoleManagerException if role already exists
	 */
	void addRole(String role)throws RoleManagerException;
	/** Removes a Role and its connections
	 * @param role
	 * @throws RoleManagerException if role does not exist
	 */
	void removeRole(String role)throws RoleManagerException;
	/** Returns all Roles
	 * @return List of String-objects
	 * @throws RoleManagerException if some error happen
	 */
	List getRoles()throws RoleManagerException;
	/** Adds Authority Profile
	 * @param profileName
	 * @throws RoleManagerException if profile already exists
	 */
	void addAuthorityProfile(String profileName)throws RoleManagerException;
	/** Removes Authority Profile, its connections
	 * @param profileName
	 * @throws RoleManagerException if profile does not exist
	 */
	void removeAuthorityProfile(String profileName)throws RoleManagerException;
	/** Returns all Authority Profiles
	 * @return List of String-objects
	 * @throws RoleManagerException if some error happen
	 */
	List getAuthorityProfiles()throws RoleManagerException;
}
