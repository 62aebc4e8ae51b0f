// Stand-in for IAIK JCE's iaik.utils.RFC2253NameParserException: a distinguished name that cannot be parsed.
package iaik.utils;

public class RFC2253NameParserException extends Exception {

  public RFC2253NameParserException(String message, Throwable cause) {
    super(message, cause);
  }
}
