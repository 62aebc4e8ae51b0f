// Stand-in for IAIK JCE's iaik.asn1.ObjectID: an ASN.1 object identifier, kept as its dotted string.
package iaik.asn1;

public class ObjectID {

  public static final ObjectID commonName = new ObjectID("2.5.4.3");
  public static final ObjectID serialNumber = new ObjectID("2.5.4.5");
  public static final ObjectID country = new ObjectID("2.5.4.6");
  public static final ObjectID organization = new ObjectID("2.5.4.10");
  public static final ObjectID organizationalUnit = new ObjectID("2.5.4.11");
  public static final ObjectID title = new ObjectID("2.5.4.12");
  public static final ObjectID givenName = new ObjectID("2.5.4.42");
  public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1");

  private final String id_;

  public ObjectID(String id) {
    if (id == null || !id.matches("[0-9]+(\\.[0-9]+)+")) {
      throw new IllegalArgumentException("Invalid object identifier: " + id);
    }
    id_ = id;
  }

  public String getID() {
    return id_;
  }

  public boolean equals(Object o) {
    return o instanceof ObjectID && id_.equals(((ObjectID) o).id_);
  }

  public int hashCode() {
    return id_.hashCode();
  }

  public String toString() {
    return id_;
  }
}
