package asit.moa.client.verify;

import asit.common.LogFactory;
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
 * Client for the MOA-SP signature verification service.
 */
public class VerifySignatureClientImpl	extends AbstractClient
										implements VerifySignatureClient
{

	//Attributes
	/*
	 * This attribute keeps all additional namespaces, which are known by the client.
	 */
	protected Vector additionalNamespaces_ = null;
	/*
	 * This attribute keeps all additional references in RAW format.
	 */
	protected Hashtable/*<String,InputStream>*/ additionalReferences_ = null;
	/*
	 * The date of verification
	 */
	protected Date verifyDate_ = null;
	/*
	 * The signature to verify in XML format if this was set, otherwise <code>null</code>.
	 */
	protected org.w3c.dom.Element xmlSignature_ = null;
	/*
	 * The signature to verify in base 64 format if this was set, otherwise <code>null</code>.
	 */
	protected String base64Signature_ = null;
	/*
	 * The location of signature to verify of format XPATH.
	 */
	protected String xpathLocation_ = null;
	/*
	 * The trust profile ID for MOA.
	 */
	protected String trustProfileID_ = null;
	/*
	 * Hours of time zone. Default 0 (UTC)
	 */
	protected int timeZoneHours_ = 0;
	/*
	 * Minutes of time zone. Default 0 (UTC).
	 */
	protected int timeZoneMinutes_ = 0;
	/**
	 * The return of hash input data is only possible if this boolean field is set to <code>true</code>.
	 * Default is value <code>false</code>.
	 * 
	 * @see VerifySignatureClient#setReturnHashInputData(boolean)
	 */
	protected boolean returnHashInputData_ = false;

	/**
	 * Log
	 */
    protected static Logger log_ = asit.common.LogFactory.getLogger(asit.framework.servlet.notification.VerifyNotificationFactory.class.getName());
	
	//Methods
	/**
	 * Creates a new client instance for the signature verification service.
	 */
	public VerifySignatureClientImpl() throws ClientException
	{
		qname_service_ = new QName("SignatureVerification");
	}



	/**
	 * Set the verification date.
	 * 
	 * @param date whith milliseconds
	 */
	public void setDate(Date date)
	{
		this.verifyDate_ = date;
	}


	/**
	 * Set the signature to verfiy in XML format as DOM element.
	 * Setting a signature overwrites all settings of signatures which were done before.
	 * 
	 * @param signature element
	 */
	public void setContent(Element signature)
	{
		this.xmlSignature_ = signature;
	}

	/**
	 * Set the signature to verfiy in base64 format as string.
	 * 
	 * @param signatur
	 */
	public void setContent(String signatur) throws ClientException
	{
		this.base64Signature_ = signatur;
	}

	/**
	 * Set the signature to verfiy in byte format.
	 * 
	 */
	public void setContent(byte[] signature) throws ClientException
	{
		try
		{
			// Stored as Base64 text, so it is sent as Base64Content like a string set through
			// setContent(String).
			this.base64Signature_ = new String(Utils.base64Encode(signature));
		}
		catch (UtilsException ex)
		{
			ex.printStackTrace();
			throw new ClientException(ex);
		}
	}

	/**
	 * Set the location of the signature.
	 * 
	 * @param xpathLocation is an XPATH to specify the signature.
	 */
	public void setSignatureLocation(String xpathLocation)
	{
		this.xpathLocation_ = xpathLocation;
	}

	/**
	 * Defines the trust profile which should be used.
	 * 
	 * @param id defines the trust profile ID.
	 */
	public void setTrustProfileID(String id)
	{
		this.trustProfileID_ = id;
	}

	public Element getRequest() throws ClientException
	{
		Element root = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifyXMLSignatureRequest");
		// The prefix is bound with an explicit attribute so it is declared on the root when the
		// request is serialized.
		root.setAttribute("xmlns:moa", "http://reference.e-government.gv.at/namespace/moa/20020822#");
		if (additionalNamespaces_ != null)
		{
			for (int i=0; i<additionalNamespaces_.size(); i++)
			{
				Namespace ns = (Namespace)additionalNamespaces_.elementAt(i);
				// An empty prefix declares the default namespace instead; a repeated prefix
				// overwrites the earlier declaration.
				if (ns.prefix_ != null && !"".equals(ns.prefix_))
				{
					root.setAttribute("xmlns:"+ns.prefix_, ns.uri_);
				}
				else
				{
					root.setAttribute("xmlns", ns.uri_);
					log_.warn("MOA-SP does not like the default namespace for parts of signature location. Use some prefix instead.");
				}
			}
		}
		// optional
		if (verifyDate_ != null)
		{
			Element dateTime = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:DateTime");
			dateTime.appendChild(doc_.createTextNode(formatDate()));
			root.appendChild(dateTime);
		}

		Element signatureInfo = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifySignatureInfo");
			root.appendChild(signatureInfo);
			Element verifySignatureEnvironment = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifySignatureEnvironment");
				signatureInfo.appendChild(verifySignatureEnvironment);
				// An XML signature takes precedence: if both an element and a Base64 string were
				// set, only the element is sent, whichever setter ran last.
				if (xmlSignature_ != null)
				{
					Element xmlContent = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:XMLContent");
					// Deep import copies the signature into this request's document, leaving the
					// caller's element in its own document.
					Node importNode = doc_.importNode(xmlSignature_, true);
					xmlContent.appendChild(importNode);
					verifySignatureEnvironment.appendChild(xmlContent);
				}
				else if (base64Signature_ != null)
				{
					Element base64Content = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:Base64Content");
					base64Content.appendChild(doc_.createTextNode(base64Signature_));
					verifySignatureEnvironment.appendChild(base64Content);
				}
				else throw new NullPointerException("One of XMLContent or Base64Content must not be null. Define first a content to verify!!");
				
				// A location is required; without one the request is not built.
				if (xpathLocation_ != null)
				{
					Element verifySignatureLocation = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:VerifySignatureLocation");
					verifySignatureLocation.appendChild(doc_.createTextNode(xpathLocation_));
					signatureInfo.appendChild(verifySignatureLocation);
				}
				else throw new NullPointerException("Please define first the location of the signature.");

		if (additionalReferences_ != null)
		{
			// Hashtable iteration order does not follow the order of addAdditionalReference calls,
			// so supplement profiles may appear in any order.
			Iterator iter = additionalReferences_.keySet().iterator();
			while (iter.hasNext())
			{
				String uri = (String)iter.next();
				Element supplementProfile = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:SupplementProfile");
				Node supplementData = null;

				boolean use_base64 = true;
				if (use_base64)
				{
					try
					{
						supplementData = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:Base64Content");

						ByteArrayOutputStream referenceb64 = new ByteArrayOutputStream();
						// Each stream is read to its end and closed here, so a second call to
						// getRequest reads streams already closed by the first.
						InputStream reference = (InputStream)additionalReferences_.get(uri);
						Base64OutputStream b64 = new Base64OutputStream(referenceb64);
						byte[] reference_content = new byte[4096];
						int read_count;
						while ((read_count = reference.read(reference_content)) != -1)
							b64.write(reference_content, 0, read_count);
						// Closed before toByteArray so any bytes the encoder still holds are
						// written out and the text is complete.
						b64.close();
						reference.close();
						supplementData.appendChild(doc_.createTextNode(new String(referenceb64.toByteArray())));
					}
					catch (IOException ex)
					{
						throw new ClientException(ex);
					}
				}
				else
				{
					try
					{
						supplementData = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:XMLContent");

						//Read to DOM
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						factory.setNamespaceAware(true);
						DocumentBuilder builder = factory.newDocumentBuilder();
						Element supplement = builder.parse((InputStream)additionalReferences_.get(uri)).getDocumentElement();
						Node data = doc_.importNode(supplement, true);
						supplementData.appendChild(data);
					}
					catch (Exception ex)
					{
						throw new ClientException(ex);
					}
				}
				Element supplementContent = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:Content");
				// The URI given to addAdditionalReference, which must match the URI referenced by
				// the signature.
				supplementContent.setAttribute("Reference", uri);
				supplementContent.appendChild(supplementData);
				
				supplementProfile.appendChild(supplementContent);
				root.appendChild(supplementProfile);
			}
		}
		if (returnHashInputData_)
		{
			// An empty element; its presence alone asks the service for hash input data.
			Element hashInputData = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:ReturnHashInputData");
			root.appendChild(hashInputData);
		}
		// Checked last, so a missing ID is reported only after all other parts were built.
		if (trustProfileID_ != null)
		{
			Element trustProfileID = doc_.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:TrustProfileID");
			trustProfileID.appendChild(doc_.createTextNode(trustProfileID_));
			root.appendChild(trustProfileID);
		}
		else throw new NullPointerException("Please define first a trust profile id.");

		return root;
	}

	protected String formatDate()
	{
		// Side effect: if no date was set, the current time is stored and kept for later calls.
		if (verifyDate_ == null) verifyDate_ = new Date();

//		e.g. 2002-10-21T10:30:00+02:00
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// The "Z" pattern always yields five characters such as "+0200", so the split at 3 gives
		// "+02" and "00", producing "+02:00".
		String timeZoneString = new SimpleDateFormat("Z").format(verifyDate_);
		// "+hhmm" is split into "+hh" and "mm" to insert the colon
		String prefix = timeZoneString.substring(0, 3);
		String postfix = timeZoneString.substring(3);
		return new StringBuffer()
				.append(format.format(verifyDate_).toString())
				.append(prefix).append(":").append(postfix)
				.toString();
	}

	/**
	 * Imports a new additional Reference.
	 * You have to use the URI, which is signed by the signature!
	 * This method automatically converts all data to base64.
	 * 
	 * @param uri is the URI which references the content.
	 * @param reference is a stream which contains the original content without any additions.
	 * The stream is read and closed when the request is built.
	 * @throws ClientException if there was a second additional reference with the same URI, which was added before.
	 */
	public void addAdditionalReference(String uri, InputStream reference) throws ClientException
	{
		if (additionalReferences_ == null)
			additionalReferences_ = new Hashtable/*<String,InputStream>*/();
		// Each URI may be added once. Hashtable rejects null keys and values, so a null uri or
		// stream throws NullPointerException.
		if (additionalReferences_.containsKey(uri))
			throw new ClientException("Additional reference of URI \""+uri+"\" exists.");
		additionalReferences_.put(uri, reference);
	}

	/**
	 * Add an additional namespace.
	 * If you put DSig objects together, the server will throw an exception because the additional
	 * namespace isn't available. Use <code>addAdditionalNamespace(...)</code> to call this namespace
	 * internally.
	 */
	public void addAdditionalNamespace(String prefix, String uri)
	{
		// Both values are later written as namespace declaration attributes, so null is rejected
		// here.
		if (prefix == null)
			throw new NullPointerException("Argument \"prefix\" must not be null.");
		if (uri == null)
			throw new NullPointerException("Argument \"uri\" must not be null.");
		if (additionalNamespaces_ == null)
			additionalNamespaces_ = new Vector();
		additionalNamespaces_.addElement(new Namespace(prefix, uri));
	}

	public VerifyResult sendVerifyRequest(String address) throws ClientException
	{
		try
		{
			// Registers givenName with the name parser before the response is parsed into a
			// result.
			RFC2253NameParser.register("givenName", ObjectID.givenName);
			Element response = super.sendRequest(address);
			VerifyResultImpl resultImpl = new VerifyResultImpl(response);
			// Null unless a date was set with setDate, because getRequest only formats a date that
			// is already set.
			resultImpl.dateOfVerification_ = verifyDate_;
			return resultImpl;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new ClientException(ex);
		}
	}

	public void setReturnHashInputData(boolean value)
	{
		this.returnHashInputData_ = value;
	}

	public VerifyResult sendVerifyRequest() throws ClientException
	{
		// Uses the address held by AbstractClient in defaultAddress_.
		return sendVerifyRequest(defaultAddress_);
	}
}
