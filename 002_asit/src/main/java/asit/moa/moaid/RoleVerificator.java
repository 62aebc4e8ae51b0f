/*
 * Contract for filling in a MOA-ID principal's roles, used by MOAIDRealm.
 */
package asit.moa.moaid;

import asit.moa.client.id.MOAIDPrincipal;

public interface RoleVerificator 
{
	public void updateRoles(MOAIDPrincipal principal);
}
