// Stand-in for IAIK JCE's iaik.asn1.structures.AlgorithmID: digest and signature algorithm identifiers;
// message digests come from the JDK or, for those it lacks (MD4, RIPEMD), from BouncyCastle.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AlgorithmID {

  private static final Map<String, AlgorithmID> BY_OID = new HashMap<String, AlgorithmID>();
  private static final BouncyCastleProvider BC = new BouncyCastleProvider();

  public static final AlgorithmID md2 = new AlgorithmID("1.2.840.113549.2.2", "MD2", "MD2");
  public static final AlgorithmID md4 = new AlgorithmID("1.2.840.113549.2.4", "MD4", "MD4");
  public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5", "MD5");
  public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1", "SHA-1");
  public static final AlgorithmID sha = sha1;
  public static final AlgorithmID sha224 = new AlgorithmID("2.16.840.1.101.3.4.2.4", "SHA-224", "SHA-224");
  public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256", "SHA-256");
  public static final AlgorithmID sha384 = new AlgorithmID("2.16.840.1.101.3.4.2.2", "SHA-384", "SHA-384");
  public static final AlgorithmID sha512 = new AlgorithmID("2.16.840.1.101.3.4.2.3", "SHA-512", "SHA-512");
  public static final AlgorithmID ripeMd128 = new AlgorithmID("1.3.36.3.2.2", "RIPEMD128", "RIPEMD128");
  public static final AlgorithmID ripeMd160 = new AlgorithmID("1.3.36.3.2.1", "RIPEMD160", "RIPEMD160");

  public static final AlgorithmID rsaEncryption = sig("1.2.840.113549.1.1.1", "rsaEncryption");
  public static final AlgorithmID md2WithRSAEncryption = sig("1.2.840.113549.1.1.2", "md2WithRSAEncryption");
  public static final AlgorithmID md4WithRSAEncryption = sig("1.2.840.113549.1.1.3", "md4WithRSAEncryption");
  public static final AlgorithmID md5WithRSAEncryption = sig("1.2.840.113549.1.1.4", "md5WithRSAEncryption");
  public static final AlgorithmID sha1WithRSAEncryption = sig("1.2.840.113549.1.1.5", "sha1WithRSAEncryption");
  public static final AlgorithmID sha1WithRSAEncryption_ = sig("1.3.14.3.2.29", "sha1WithRSASignature");
  public static final AlgorithmID sha224WithRSAEncryption = sig("1.2.840.113549.1.1.14", "sha224WithRSAEncryption");
  public static final AlgorithmID sha256WithRSAEncryption = sig("1.2.840.113549.1.1.11", "sha256WithRSAEncryption");
  public static final AlgorithmID sha384WithRSAEncryption = sig("1.2.840.113549.1.1.12", "sha384WithRSAEncryption");
  public static final AlgorithmID sha512WithRSAEncryption = sig("1.2.840.113549.1.1.13", "sha512WithRSAEncryption");
  public static final AlgorithmID rsaSignatureWithRipemd128 = sig("1.3.36.3.3.1.3", "rsaSignatureWithRipemd128");
  public static final AlgorithmID rsaSignatureWithRipemd160 = sig("1.3.36.3.3.1.2", "rsaSignatureWithRipemd160");
  public static final AlgorithmID sigS_ISO9796_2Withsha1 = sig("1.3.36.3.4.2.2.1", "sigS_ISO9796-2Withsha1");
  public static final AlgorithmID sigS_ISO9796_2Withripemd160 = sig("1.3.36.3.4.2.2.2", "sigS_ISO9796-2Withripemd160");
  public static final AlgorithmID sigS_ISO9796_2rndWithsha1 = sig("1.3.36.3.4.3.2.1", "sigS_ISO9796-2rndWithsha1");
  public static final AlgorithmID sigS_ISO9796_2rndWithripemd160 = sig("1.3.36.3.4.3.2.2", "sigS_ISO9796-2rndWithripemd160");
  public static final AlgorithmID dsaWithSHA = sig("1.3.14.3.2.27", "dsaWithSHA");
  public static final AlgorithmID dsa_With_SHA1 = sig("1.2.840.10040.4.3", "dsaWithSHA1");
  public static final AlgorithmID dsaWithSHA224 = sig("2.16.840.1.101.3.4.3.1", "dsaWithSHA224");
  public static final AlgorithmID dsaWithSHA256 = sig("2.16.840.1.101.3.4.3.2", "dsaWithSHA256");
  public static final AlgorithmID ecdsa_With_SHA1 = sig("1.2.840.10045.4.1", "ecdsaWithSHA1");
  public static final AlgorithmID ecdsa_With_SHA224 = sig("1.2.840.10045.4.3.1", "ecdsaWithSHA224");
  public static final AlgorithmID ecdsa_With_SHA256 = sig("1.2.840.10045.4.3.2", "ecdsaWithSHA256");
  public static final AlgorithmID ecdsa_With_SHA384 = sig("1.2.840.10045.4.3.3", "ecdsaWithSHA384");
  public static final AlgorithmID ecdsa_With_SHA512 = sig("1.2.840.10045.4.3.4", "ecdsaWithSHA512");
  public static final AlgorithmID ecdsa_plain_With_SHA1 = sig("0.4.0.127.0.7.1.1.4.1.1", "ecdsaPlainWithSHA1");
  public static final AlgorithmID ecdsa_plain_With_SHA224 = sig("0.4.0.127.0.7.1.1.4.1.2", "ecdsaPlainWithSHA224");
  public static final AlgorithmID ecdsa_plain_With_SHA256 = sig("0.4.0.127.0.7.1.1.4.1.3", "ecdsaPlainWithSHA256");
  public static final AlgorithmID ecdsa_plain_With_SHA384 = sig("0.4.0.127.0.7.1.1.4.1.4", "ecdsaPlainWithSHA384");
  public static final AlgorithmID ecdsa_plain_With_SHA512 = sig("0.4.0.127.0.7.1.1.4.1.5", "ecdsaPlainWithSHA512");
  public static final AlgorithmID ecdsa_plain_With_RIPEMD160 = sig("0.4.0.127.0.7.1.1.4.1.6", "ecdsaPlainWithRIPEMD160");

  /**
   * Only the object identifier, a name and a digest name are kept here, so any algorithm
   * parameters are dropped, unlike IAIK JCE's AlgorithmID, which also carries the parameters of
   * the algorithm.
   */
  private final ObjectID algorithm_;
  private final String name_;
  private final String digestName_;

  private AlgorithmID(String oid, String name, String digestName) {
    algorithm_ = new ObjectID(oid);
    name_ = name;
    digestName_ = digestName;
    BY_OID.put(oid, this);
  }

  private static AlgorithmID sig(String oid, String name) {
    return new AlgorithmID(oid, name, null);
  }

  /** The known algorithm of this object identifier, or an unnamed one. */
  public AlgorithmID(ObjectID algorithm) {
    AlgorithmID known = BY_OID.get(algorithm.getID());
    algorithm_ = algorithm;
    name_ = known != null ? known.name_ : algorithm.getID();
    digestName_ = known != null ? known.digestName_ : null;
  }

  public ObjectID getAlgorithm() {
    return algorithm_;
  }

  public String getName() {
    return name_;
  }

  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    if (digestName_ == null) {
      throw new NoSuchAlgorithmException(name_ + " is not a digest algorithm");
    }
    try {
      return MessageDigest.getInstance(digestName_);
    } catch (NoSuchAlgorithmException e) {
      return MessageDigest.getInstance(digestName_, BC);
    }
  }

  public MessageDigest getMessageDigestInstance(String provider)
      throws NoSuchAlgorithmException, NoSuchProviderException {
    if (digestName_ == null) {
      throw new NoSuchAlgorithmException(name_ + " is not a digest algorithm");
    }
    return MessageDigest.getInstance(digestName_, provider);
  }

  public boolean equals(Object o) {
    return o instanceof AlgorithmID && algorithm_.equals(((AlgorithmID) o).algorithm_);
  }

  public int hashCode() {
    return algorithm_.hashCode();
  }

  public String toString() {
    return name_;
  }
}
