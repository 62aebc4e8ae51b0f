/*
 * Builds a MOA signature-verification request as a DOM element, sends it, and wraps the reply in a
 * verify result. Setters and the add methods only store values in protected fields. getRequest
 * reads all of them to assemble the request inside the inherited document doc_. Content, signature
 * location and trust profile must be set before getRequest runs, or it throws
 * NullPointerException. The streams passed as additional references are read to the end and closed
 * while the request is built, so each stream can feed only one request.
 */
package asit.moa.client.verify;

import asit.common.LogFactory;
import asit.framework.servlet.notification.VerifyNotificationFactory;
import asit.moa.client.AbstractClient;
import asit.moa.client.exception.ClientException;

import iaik.asn1.ObjectID;
import iaik.ixsil.exceptions.UtilsException;
import iaik.ixsil.util.Utils;
import iaik.utils.Base64OutputStream;
import iaik.utils.RFC2253NameParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of the verify signature client interface.
 */
public class VerifySignatureClientImpl extends AbstractClient implements VerifySignatureClient
{

  /**
   * Vector describing additional namespaces.
   */
  protected Vector additionalNamespaces_ = null;
  
  /**
   * Holds references to additional content used for signature validation.
   */
  protected Hashtable additionalReferences_ = null;
    
  /**
   * Date of verification.
   */
  protected Date verifyDate_ = null;
  
  /**
   * Basic or Extended XML verification.
   * <p>
   * If false just a simple XML signature verification will be performed,
   * if true the building and path verification of certificates will be also
   * performed. (default false).
   * </p>
   */
  protected boolean extendedValidation_ = false;
  
  /**
   * Signature to be verified.
   */
  protected Element xmlSignature_ = null;
  
  /**
   * Base64 encoded signature to be verified.
   */
  protected String base64Signature_ = null;
  
  /**
   * Location of signature to be verified.
   * <p>
   * Uses xpath syntax with exception ommitting namespaces below document
   * element prevents signature to be found. Use in this case $data$ as
   * replacement for current expression evaluation context.
   * </p><p>
   * Note: Namespaces below document element will not be found and thus 
   * verification will fail.
   * </p>
   */
  protected String xpathLocation_ = null;
  
  /**
   * Trust profile to be used.
   */
  protected String trustProfileID_ = null;
  
  /**
   * Time zone hours.
   */
  protected int timeZoneHours_ = 0;
  
  /**
   * Time zone minutes.
   */
  protected int timeZoneMinutes_ = 0;
  
  /**
   * Return signature hashvalue for further processing in case the actual
   * signature is already computed.
   */
  protected boolean returnHashInputData_ = false;
  
  /**
   * The logger uses the category name of VerifyNotificationFactory rather than this class;
   * getRequest uses it to warn when a namespace has no prefix.
   */
  protected static Logger log_ = LogFactory.getLogger(VerifyNotificationFactory.class.getName());


  /**
   * Creates a new instance of VerifySignatureClientImpl.
   */
  public VerifySignatureClientImpl() throws ClientException
  {
    super();
    // Sets the inherited service name to SignatureVerification for the requests this client sends.
    qname_service_ = new QName("SignatureVerification");
  }


  
  /**
   * @see asit.moa.client.verify.VerifySignatureClient#setExtendedValidation(boolean)
   */
  public void setExtendedValidation(boolean extendedValidation)
  {
    extendedValidation_ = extendedValidation;
  }

  /**
   * @see asit.moa.client.verify.VerifySignatureClient#setDate(Date) 
   */
  public void setDate(Date date)
  {
    verifyDate_ = date;
  }

  /**
   * @see asit.moa.client.verify.VerifySignatureClient#setContent(Element)
   */
  public void setContent(Element signature)
  {
    xmlSignature_ = signature;
  }
  
  /**
   * The string is stored unchanged and later written as Base64Content, so the caller must pass
   * text that is already Base64. getRequest ignores it if an element was also set through
   * setContent(Element).
   */
  public void setContent(String signatur) throws ClientException{
      base64Signature_ = signatur;
  }
  
  public void setContent(byte[] signature) throws ClientException{
      try{
          
      // The encoded bytes become a String through the platform default charset and replace any
      // content string set earlier. An encoding failure is printed and rethrown as
      // ClientException.
      base64Signature_ = new String(Utils.base64Encode(signature));
      }catch(UtilsException e){
          e.printStackTrace();
          throw new ClientException(e);
      }
  }

  /**
   * @see asit.moa.client.verify.VerifySignatureClient#setSignatureLocation(String)
   */
  public void setSignatureLocation(String xpathLocation)
  {
    xpathLocation_ = xpathLocation;
  }
  
  /**
   * @see asit.moa.client.verify.VerifySignatureClient#setTrustProfileID(String)
   */
  public void setTrustProfileID(String id)
  {
    trustProfileID_ = id;
  }

  /**
   * @see asit.moa.client.AbstractClient#getRequest()
   */
  public Element getRequest() throws ClientException
  {
    // The moa prefix is also declared as an explicit xmlns attribute, so the binding exists as an
    // attribute in the DOM and not only in the element's namespace URI.
    Element root = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifyXMLSignatureRequest");
    root.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
    // add namespace info, if necessary
    if (additionalNamespaces_ != null)
    {
      for (int i = 0; i < additionalNamespaces_.size(); i++)
      {
        Namespace ns = (Namespace)additionalNamespaces_.elementAt(i);
        // addAdditionalNamespace rejects a null prefix but accepts an empty one, which lands in
        // the else branch and declares the default namespace. A later namespace with the same
        // prefix overwrites the earlier attribute.
        if (ns.prefix_ != null && !"".equals(ns.prefix_)) {
            root.setAttribute("xmlns:" + ns.prefix_, ns.uri_);
        }
        else {
        	root.setAttribute("xmlns", ns.uri_);
        	log_.warn("MOA-SP does not like the default namespace for parts of signature location. "
        			+ "Use some prefix instead.");
        }
      }
    }
    // add date, if necessary
    if (verifyDate_ != null)
    {
      // Children of the root are appended in this fixed order: DateTime, ExtendedValidation,
      // VerifySignatureInfo, SupplementProfile elements, ReturnHashInputData, TrustProfileID. Keep
      // that order when adding elements.
      Element dateTime = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:DateTime");
      dateTime.appendChild(doc_.createTextNode(formatDate()));
      root.appendChild(dateTime);
    }
    
    // extended validation
    if (extendedValidation_)
    {
    	Element extendedValidation = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:ExtendedValidation");
    	extendedValidation.appendChild(doc_.createTextNode("true"));
    	root.appendChild(extendedValidation);
    }

    // adding signature component, signature location and 
    // possible supplementary profile information
    Element signatureInfo = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifySignatureInfo");
    root.appendChild(signatureInfo);
    Element verifySignatureEnvironment = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifySignatureEnvironment");
    signatureInfo.appendChild(verifySignatureEnvironment);
    // An XML element takes precedence over Base64 content. importNode with deep=true copies the
    // whole signature subtree into doc_ and leaves the caller's element untouched.
    if (xmlSignature_ != null)
    {
      Element xmlContent = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:XMLContent");
      Node importNode = doc_.importNode(xmlSignature_, true);
      xmlContent.appendChild(importNode);
      verifySignatureEnvironment.appendChild(xmlContent);
    } else if(base64Signature_ != null){
      Element base64Content = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:Base64Content");
      base64Content.appendChild(doc_.createTextNode(base64Signature_));
      verifySignatureEnvironment.appendChild(base64Content);
    } else {
    	throw new NullPointerException("One of XMLContent or Base64Content must not be null. Define first a content to verify!!");
    }
    // The location is checked only after the content elements are already built; without a
    // location the half-built root is discarded by the exception.
    if (xpathLocation_ == null)
    {
    	throw new NullPointerException("Please define first the location of the signature.");
    }
    Element verifySignatureLocation = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifySignatureLocation");
    verifySignatureLocation.appendChild(doc_.createTextNode(xpathLocation_));
    signatureInfo.appendChild(verifySignatureLocation);
    if (additionalReferences_ != null)
    {
      // Hashtable keys come out in no defined order, so the SupplementProfile elements may not
      // follow the order of addAdditionalReference calls.
      Iterator iter = additionalReferences_.keySet().iterator();
      while(iter.hasNext())
      {
        String uri = (String)iter.next();
        Element supplementProfile = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:SupplementProfile");
        Node supplementData = null;
        boolean use_base64 = true;
        if(use_base64){
            try{
                supplementData = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#","moa:Base64Content");
                ByteArrayOutputStream referenceb64 = new ByteArrayOutputStream();
                // The stored stream is consumed here: read to its end, encoded, and then closed.
                InputStream reference = (InputStream)additionalReferences_.get(uri);
                Base64OutputStream b64 = new Base64OutputStream(referenceb64);
                asit.common.Utils.dumpInputOutputStream(reference, b64);
                // The Base64 stream must be closed before toByteArray is read, so that its last
                // buffered bytes and padding reach referenceb64. Otherwise the encoded text would
                // be cut short.
                b64.close();
                reference.close();
                supplementData.appendChild(doc_.createTextNode(new String(referenceb64.toByteArray())));
             
            }catch(IOException e){
                throw new ClientException(e);
            }
        } else {
            try
            {
               supplementData = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:XMLContent");
                DocumentBuilderFactory factory = asit.common.Utils.getDocumentBuilderFactory();
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Element supplement = builder.parse((InputStream)additionalReferences_.get(uri)).getDocumentElement();
                Node data = doc_.importNode(supplement, true);
                supplementData.appendChild(data);
            }
            catch (Exception e)
            {
                throw new ClientException(e);
            }
            }
        Element supplementContent = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:Content");
        // The Reference attribute carries the same URI that was used as the key in
        // addAdditionalReference.
        supplementContent.setAttribute("Reference", uri);
        supplementContent.appendChild(supplementData);
        supplementProfile.appendChild(supplementContent);
        root.appendChild(supplementProfile);
      }
    }
    if(returnHashInputData_){
        // An empty element; its presence alone asks for the hash input data.
        Element hashInputData = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:ReturnHashInputData");
        root.appendChild(hashInputData);
    }
    // This check runs after every reference stream has already been read and closed. A missing
    // trust profile therefore still uses up those streams.
    if (trustProfileID_ == null)
    {
    	throw new NullPointerException("Please define first a trust profile id.");
    }
    Element trustProfileID = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:TrustProfileID");
    trustProfileID.appendChild(doc_.createTextNode(trustProfileID_));
    root.appendChild(trustProfileID);  
    return root;
  }

  /**
   * Formats verifyDate_ as yyyy-MM-dd'T'HH:mm:ss plus a colon-separated offset, using the JVM
   * default time zone. If verifyDate_ is null, the field is set to the current time, a lasting
   * side effect. getRequest calls this only after checking that the field is non-null.
   */
  protected String formatDate()
  {
    if (verifyDate_ == null)
      verifyDate_ = new Date();
    // format: YYYY-MM-DDTHH:mm:ss+HH:mm
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    String timeZoneString = new SimpleDateFormat("Z").format(verifyDate_);
    // SimpleDateFormat "Z" gives a sign and four digits, such as +0100. That splits into +01 and
    // 00, so a time of 14:30:05 ends in T14:30:05+01:00.
    String prefix = timeZoneString.substring(0, 3);
    String postfix = timeZoneString.substring(3);

    return format.format(verifyDate_)
            + prefix + ":" + postfix;
  }
  
  /**
   * @see asit.moa.client.verify.VerifySignatureClient#addAdditionalReference(String, InputStream)
   */
  public void addAdditionalReference(String uri, InputStream reference) throws ClientException
  {
    // The table is created on first use. A second stream for a URI already present is rejected
    // with ClientException rather than replacing the first. Hashtable throws NullPointerException
    // for a null uri or stream.
    if (additionalReferences_ == null)
    {
      additionalReferences_ = new Hashtable();
    }
    if (additionalReferences_.containsKey(uri))
    {
      throw new ClientException("Additional reference of URI \"" + uri + "\" exists.");
    }
    additionalReferences_.put(uri, reference);
  }
  
  /**
   * @see asit.moa.client.verify.VerifySignatureClient#addAdditionalNamespace(String, String)
   */
  public void addAdditionalNamespace(String prefix, String uri)
  {
    // Both arguments are required, though an empty prefix is allowed. Duplicate prefixes are not
    // checked here; getRequest lets the last one win.
    if (prefix == null)
    {
      throw new NullPointerException("Argument \"prefix\" must not be null.");
    }
    if (uri == null)
    {
      throw new NullPointerException("Argument \"uri\" must not be null.");
    }
    if (additionalNamespaces_ == null)
    {
      additionalNamespaces_ = new Vector();
    }
    additionalNamespaces_.addElement(new Namespace(prefix, uri));
  }

  /**
   * @see asit.moa.client.verify.VerifySignatureClient#sendVerifyRequest(java.lang.String)
   */
  public VerifyResult sendVerifyRequest(String address) throws ClientException
  {    	
       try {
	
	// Registers the givenName keyword with the IAIK RFC 2253 name parser before the response is
	// processed. It runs again on every call.
	RFC2253NameParser.register("givenName",ObjectID.givenName);
       Element response = super.sendRequest(address);
    XMLVerifyResultImpl resultImpl = new XMLVerifyResultImpl(response);
    // Copies the requested verification date into the result. It stays null when setDate was never
    // called, because formatDate fills the field only when a date was already set.
    resultImpl.dateOfVerification_ = verifyDate_;
    return resultImpl;
    } catch(Exception e){
        // Any exception from registering, sending or building the result is printed and rethrown
        // wrapped in ClientException, so callers see a single exception type.
        e.printStackTrace();
        throw new ClientException(e);
    }
  }

  
/**
 * Stores the flag that getRequest reads to decide whether to append ReturnHashInputData.
 */
public void setReturnHashInputData(boolean value){
    returnHashInputData_ = value;
}


public VerifyResult sendVerifyRequest() throws ClientException{
    // Sends to the inherited defaultAddress_. Otherwise it behaves exactly like
    // sendVerifyRequest(String).
    return sendVerifyRequest(defaultAddress_);
}
  
}
