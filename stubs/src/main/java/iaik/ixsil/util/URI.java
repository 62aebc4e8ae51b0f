// Stand-in for IAIK IXSIL's iaik.ixsil.util.URI: an absolute or relative URI, held as java.net.URI.
package iaik.ixsil.util;

import iaik.ixsil.exceptions.URIException;

import java.net.URISyntaxException;

public class URI {

  private final java.net.URI uri_;

  public URI(String uri) throws URIException {
    if (uri == null) {
      throw new URIException("No URI given", null);
    }
    try {
      uri_ = new java.net.URI(uri);
    } catch (URISyntaxException e) {
      throw new URIException("Invalid URI: " + uri, e);
    }
  }

  public URI(String scheme, String authority, String path, String query, String fragment) {
    try {
      uri_ = new java.net.URI(scheme, authority, path, query, fragment);
    } catch (URISyntaxException e) {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public java.net.URI toJavaURI() {
    return uri_;
  }

  public String toString() {
    return uri_.toString();
  }
}
