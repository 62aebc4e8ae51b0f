// Stand-in for IAIK CMS's iaik.cms.IaikProvider: the security provider that asks the JCA provider
// named "IAIK" (iaik.security.provider.IAIK) first.
package iaik.cms;

public class IaikProvider extends SecurityProvider {

  public IaikProvider() {
    providerName_ = "IAIK";
  }
}
