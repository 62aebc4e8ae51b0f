/*
 * Supplies the namespace URIs, prefixes and local element and attribute names used to build and
 * read the XML messages, grouped by request type: mandate verification, signature creation and
 * verification, SAML 1.0 protocol requests, person data and delivery structures. Every field is a
 * String and, because it is declared in an interface, is implicitly public static final. Classes
 * can therefore reference a value as MoaConstants.NAME, or implement the interface and use the
 * names unqualified. Nothing here holds state or logic: each value is only correct if it matches,
 * character for character, the name in the schema it targets.
 */
package asit.moa;

/**
 * Interface containing constants for all package accesses.
 * 
 * 
 */
public interface MoaConstants
{
 	/*** global MOA-SS related constants ***/
  public static String MOA_NS = "http://reference.e-government.gv.at/namespace/moa/20020822#";
  /**
   * Namespace URIs are compared as exact strings, so changing one character here puts the elements
   * that use it into a different namespace.
   */
  public static String MANDATE_NS = "http://reference.e-government.gv.at/namespace/mandates/20040701#";
  public static String MANDATE_PROFILE_NS = "http://reference.e-government.gv.at/namespace/mandateprofile/20041105#";
  /**
   * Prefixes in this group include the trailing colon, so they join a local name directly:
   * MOA_PREFIX plus VERIFY_MANDATE_REQUEST gives moa:VerifyMandateRequest.
   */
  public static String MOA_PREFIX = "moa:";
  /**
   * Postfixes put the colon in front instead, so appending one to xmlns gives xmlns:moa, the
   * attribute that declares the prefix for a namespace URI.
   */
  public static String MOA_POSTFIX = ":moa";
  public static String MANDATE_PREFIX = "md:";
  public static String MANDATE_POSTFIX = ":md";
    /**
     * This is the W3C XML Signature namespace, which must match exactly, including the trailing
     * hash.
     */
    public static String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
  public static String DSIG_PREFIX = "dsig:";
  public static String DSIG_POSTFIX = ":dsig";
    
	/*** VerifyMandate ***/
	public static String VERIFY_MANDATE_REQUEST = "VerifyMandateRequest";
	/**
	 * These are bare local names with no prefix, so callers must join each one with the prefix of
	 * the namespace its element belongs to.
	 */
	public static String APPLICATION_DOCUMENT = "ApplicationDocument";
	public static String REPRESENTATIVE = "Representative";
	public static String MANDATOR = "Mandator";
	public static String APPLICATION = "Application";
	public static String SUBMITTER = "Submitter";
	public static String REPRESENTED = "Represented";
	public static String MANDATES = "Mandates";
	public static String MANDATE = "Mandate";
	public static String MANDATE_CONSTRAINTS = "MandateConstraintsValues";
	public static String APPLICATION_DATE = "ApplicationDate";
	public static String TRANSACTION_VALUE = "TransactionValue";
	public static String AMOUNT = "Amount";
	public static String CURRENCY = "Currency";
	public static String ANYCONSTRAINTS = "AnyConstraints";
	public static String MANDATE_CHECK_PROFILE_REFERENCE = "MandateCheckProfileReference";
	public static String PROFILE_NAME = "ProfileName";
	public static String PROFILE_VERSION = "ProfileVersion";
	
	// additional elements
	public static String MANDATE_CHECK_PROFILE = "MandateCheckProfile";

	/******** createXMLSignature ********/
	public static String CREATE_XML_SIGNATURE_REQUEST =
		"CreateXMLSignatureRequest";
	//top level structure
	public static String SINGLE_SIGNATURE_INFO = "SingleSignatureInfo";
	//Elements DataObjectInfo
	public static String DATA_OBJECT_INFO = "DataObjectInfo";
	public static String STRUCTURE = "Structure";
	/**
	 * These values are lowercase, unlike the capitalised element names around them, and XML
	 * matching is case sensitive, so their case must stay as it is.
	 */
	public static String DETACHED = "detached";
	public static String ENVELOPING = "enveloping";
	//Elements SecurityLayerConformity
	public static String SECURITY_LAYER_CONFORMITY = "SecurityLayerConformity";
	public static String DATA_OBJECT = "DataObject";
	public static String CHILD_OF_MANIFEST = "ChildOfManifest";
	//Elements CreateTransformsInfoProfile
	public static String CREATE_TRANSFORMS_INFO_PROFILE =
		"CreateTransformsInfoProfile";
	/**
	 * This value differs from CREATE_TRANSFORMS_INFO_PROFILE only by the ID suffix, so the two are
	 * easy to swap by mistake.
	 */
	public static String CREATE_TRANSFORMS_INFO_PROFILE_ID =
		"CreateTransformsInfoProfileID";
	//ELements CreateTransformsInfo
	public static String CREATE_TRANSFORMS_INFO = "CreateTransformsInfo";
	public static String TRANSFORMS = "Transforms";
	//ELements FinalDataMetaInfo
	public static String XML_CONTENT = "XMLContent";
	public static String BASE64_CONTENT = "Base64Content";
	public static String FINAL_DATA_METAINFO = "FinalDataMetaInfo";
	/**
	 * MimeType here and MIMEType under MIMETYPE are different names to a case-sensitive XML parser
	 * and cannot be used in place of each other.
	 */
	public static String MIME_TYPE = "MimeType";
	public static String DESCRIPTION = "Description";
	//Elements KeyInfo
	public static String KEY_IDENTIFIER = "KeyIdentifier";
	//Elements CreateSignatureInfo
	public static String CREATE_SIGNATURE_INFO = "CreateSignatureInfo";
	public static String CREATE_SIGNATURE_ENVIRONMENT =
		"CreateSignatureEnvironment";
	public static String CREATE_SIGNATURE_ENVIRONMENT_PROFILE =
		"CreateSignatureEnvironmentProfile";
	public static String CREATE_SIGNATURE_LOCATION = "CreateSignatureLocation";
	public static String LOC_REF_CONTENT = "LocRefContent";

	/*******verifyXMLSignature********/
	public static String VERIFY_XML_SIGNATURE_REQUEST =
		"VerifyXMLSignatureRequest";
	//top level structure
	public static String DATE_TIME = "DateTime";
	//signatures
	public static String VERIFY_SIGNATURE_INFO = "VerifySignatureInfo";
	//Elements Environment
	public static String VERIFY_SIGNATURE_ENVIRONMENT =
		"VerifySignatureEnvironment";
	public static String VERIFY_SIGNATURE_LOCATION =
		"VerifySignatureLocation";
	public static String TRUST_PROFILE_ID = "TrustProfileID";
	//Elements HashInput
	public static String SUPPLEMENT_PROFILE = "SupplementProfile";
	public static String CONTENT = "Content";
	public static String REFERENCE = "Reference";
	/**
	 * The constant name and its value differ: the value starts with Return, which the constant
	 * name leaves out.
	 */
	public static String HASH_INPUT_DATA = "ReturnHashInputData";

/*****  Request Structures *****/
    public static String SAMLP_NS_PREFIX = "samlp";
    /**
     * This is the SAML 1.0 protocol namespace. Unlike MOA_PREFIX, SAMLP_NS_PREFIX has no colon, so
     * a caller building a qualified name must add one, for example samlp plus a colon plus REQUEST
     * gives samlp:Request.
     */
    public static String SAMLP_NS = "urn:oasis:names:tc:SAML:1.0:protocol"; 	
    public static String REQUEST ="Request";
    public static String REQUESTID = "RequestID";
    public static String MAJORVERSION ="MajorVersion";
    public static String MINORVERSION="MinorVersion";
    public static String ISSUEINSTANT ="IssueInstant";
  	public static String ASSERTIONARTIFACT ="AssertionArtifact";


/*****  PERSONDATA structure *****/
    public static String MOA_ZS_PDATA_NS_PREFIX = "p";
    /**
     * The person-data group also uses bare prefixes without colons: p for this namespace and mzs
     * for MOA_ZS_NS.
     */
    public static String MOA_ZS_PDATA_NS = "http://reference.e-government.gv.at/namespace/persondata/20020228#";
    public static String MOA_ZS_NS_PREFIX ="mzs";
    public static String MOA_ZS_NS = "http://reference.e-government.gv.at/namespace/moazs10/app2mzs#";    
    public static String IDENTIFICATION ="Identification";
    /**
     * Generic names such as Value, Type, Name and Number have no namespace of their own; the
     * namespace comes from the prefix the caller pairs them with.
     */
    public static String VALUE = "Value";
    public static String TYPE="Type";
    public static String NAME="Name";
    public static String GIVENNAME = "GivenName";
    public static String FAMILYNAME = "FamilyName";
    public static String DATEOFBIRTH = "DateOfBirth";
    public static String FULLNAME = "FullName";
    public static String ORGANIZATION = "Organization";
    public static String ADDRESS = "Address";
    public static String MUNICIPALITY = "Municipality";
    public static String DELIVERYADDRESS = "DeliveryAddress";
    public static String COUNTRYCODE = "CountryCode";
    public static String POSTALCODE ="PostalCode";
    public static String STREETNAME ="StreetName";
    public static String BUILDINGNUMBER ="BuildingNumber";
    public static String UNIT ="Unit";
    public static String DOORNUMBER = "DoorNumber";
    public static String NUMBER="Number";
    public static String FORMATTEDNUMBER="FormattedNumber";
    
/***** ZUSE structures */
    public static String METADATA = "MetaData";
   	/**
   	 * The delivery group repeats some values already defined earlier under other constant names,
   	 * so a value change made in only one place leaves two constants with different strings.
   	 */
   	public static String APPDELIVERYID ="AppDeliveryID";
    public static String DELIVERYQUALITY ="DeliveryQuality";
    public static String REQUIRESENCRYPTION ="RequiresEncryption";
    public static String PRIVATEDELIVERY ="PrivateDelivery";
    
    public static String XMLDOCUMENT ="XMLDocument";
    public static String XMLCONTENT ="XMLContent";
    public static String XMLPROFILEID="XMLProfileID";
    
    public static String FILENAME="FileName";
    public static String MIMETYPE="MIMEType";
    public static String RESULTING_MIMETYPE="ResultingMIMEType";
    public static String SIGNATURE_XPATH="SignatureXPath";
    public static String SIGNATURE_STYLESHEET="SignatureStylesheet";
    public static String PREVIEW_STYLESHEET="PreviewStylesheet";
    public static String PAYLOAD="Payload";
    public static String BINARY_DOCUMENT = "BinaryDocument";
    public static String BASE64CONTENT = "Base64Content";
    public static String DOCUMENT_REFERENCE = "DocumentReference";
    public static String URL = "URL";
    public static String MD5CHECKSUM = "MD5Checksum";
    
    /**
     * A constant added to this interface becomes visible in every class that implements it, and a
     * field of the same name declared in such a class hides the interface constant there.
     */
    public static String DELIVERYREQUEST ="DeliveryRequest";
    public static String SENDER = "Sender";
    public static String PROFILEID ="ProfileID";
    public static String SIGKEYID = "SignatureKeyID";
    public static String RECEIVER = "Receiver";
    public static String SERVER = "Server";
    public static String ZUSEURLID ="ZUSEUrlID";
    public static String X509 ="X509";
}
