// Stand-in for IAIK JCE's iaik.utils.Base64Exception: invalid Base64 input.
package iaik.utils;

public class Base64Exception extends Exception {

  public Base64Exception(String message) {
    super(message);
  }
}
