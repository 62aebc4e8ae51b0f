/*
 * Gives an authenticated principal its roles from a JDBC-backed role store, looked up by the
 * principal's name identifier. Roles are set only when the stored citizen's given name, family
 * name and date of birth all match the principal's. The manager built from the JDBC URL is the
 * only shared state, and updateRoles leaves the principal unchanged on any mismatch or failure.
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

public class JDBCRoleVerificator implements RoleVerificator {

  private JDBCRoleManager manager_ = null;

  public JDBCRoleVerificator(String url) throws Exception {
    manager_ = new JDBCRoleManager(url);
  }

  @Override
  public void updateRoles(MOAIDPrincipal data) {
    if (data == null)
      return;
    String bpk = data.getNameIdentifier();
    if (bpk == null)
      return;
    try {
      int citizenId = manager_.getCitizenId(bpk);
      // A result of -1 means no citizen is stored for this identifier, so no roles are assigned.
      if (citizenId == -1)
        return;
      Citizen c = manager_.getCitizen(citizenId);
      if (c == null)
        return;
      // A date such as "1970-01-31" parses to midnight in the default time zone, and that instant
      // must equal the stored Date.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      Date dob = format.parse(data.getDateOfBirth());
      if (!c.getGivenName().equals(data.getGivenName()) || !c.getFamilyName().equals(data.getFamilyName()) || !c.getDateOfBirth().equals(dob))
        return;
      List roles = manager_.getRolesByCitizen(citizenId);
      // The array is sized to the list so each role name fills one slot, in list order.
      String[] roleNames = new String[roles.size()];
      int counter = 0;

      Iterator it = roles.iterator();
      while (it.hasNext()) {
        roleNames[counter] = (String) it.next();
        counter++;
      }
      data.setRoles(roleNames);
    } catch (Exception e) {
      // Parse or database errors are only printed, so the principal keeps whatever roles it had.
      e.printStackTrace();
    }

  }

  public static void main(String[] args) throws Exception {
    // Registers the PostgreSQL driver before the verificator opens the JDBC URL.
    Class.forName("org.postgresql.Driver");

    MOAIDClient client = ClientFactory.getMOAIDClient();
    String artifact = java.net.URLDecoder.decode("AAF%2FBrdRfnMZ0xaHAXNYrQVGIbP%2FGUpEg0lhQhPKGW%2FF2mlEMuxOG%2FuF", "UTF-8");
    client.setSAMLArtifact(artifact);

    client.setSSLTrustStore("c:/test/moaid.jks", "<truststore-password>", null);
    MOAIDPrincipal p = client.getAuthenticationData("https://localhost:8443/moa-id-auth/services/GetAuthenticationData");

    JDBCRoleVerificator verificator = new JDBCRoleVerificator("jdbc:postgresql://db.example/moaid?user=<db-user>&password=<db-password>");
    verificator.updateRoles(p);

    if (p == null)
      return;
    String[] roles = p.getRoles();
  }

}
