/*
 * Collects the settings for one signature (references, Security Layer flag, content to embed,
 * environment reference, signature location and namespace bindings) through setters, then builds a
 * moa:SingleSignatureInfo DOM element from them in toElement. References become child elements in
 * the order they were added, followed by moa:CreateSignatureInfo with the signature environment
 * and its location profile. Several setters name a content source, and toElement writes at most
 * one of them, chosen by a fixed precedence. Setters may be called in any order before toElement;
 * repeated calls overwrite earlier values except for references and namespaces, which accumulate.
 */
package asit.moa.client.sign;

import asit.moa.client.exception.ClientException;

import iaik.utils.Util;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SingleSignatureInfoImpl implements SingleSignatureInfo
{

	/**
	 * Collection of the SignReferences that are to be included in the one signature.
	 */
	protected Vector references_ = null;

	/**
	 * The flag that indicates if the signature must be Security Layer conform.
	 */
	protected boolean isSecurityLayerConform_ = false;
	protected org.w3c.dom.Element docToEmbed_ = null;
	protected byte[] docToEmbedBase64_ = null;
	protected NodeList nodesToEmbed_ = null;
	protected String locRefContent_ = null;
	protected String environmentReference_ = null;
	/**
	 * Shared by setDocumentToEmbed(Element, String, int) and setSignatureLocation, so whichever
	 * ran last supplies the XPath text.
	 */
	protected String xPathExpression_ = null;
	/**
	 * Written as the Index attribute; it stays 0 unless one of those two setters sets it.
	 */
	protected int location_ = 0;
	/**
	 * Kept parallel to namespaceURI_: addDocumentToEmbedNamespace appends to both, so entry i of
	 * one pairs with entry i of the other.
	 */
	protected Vector namespacePrefixes_ = null;
	protected Vector namespaceURI_ = null;

	/**
	 * The logger is named after the interface, not this class.
	 */
	static Logger logger_ = Logger.getLogger(SingleSignatureInfo.class.getName());
	
    public SingleSignatureInfoImpl()
    {}


    /* (non-Javadoc)
     * @see asit.moa.client.sign.SingleSignatureInfo#setReferences(asit.moa.client.sign.SignReference[])
     */
    @Override
    public void setReferences(SignReference[] references)
    {
        // Each call discards earlier references, including any from addReference; a null array
        // leaves an empty list.
        references_ = new Vector();
        if( references != null)
        {
	        for( int i=0; i< references.length; i++)
	        {
	            references_.addElement(references[i]);
	        }
        }
    }
	
	
	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SingleSignatureInfo#setIsSecurityLayerConform(boolean)
	 */
	@Override
	public void setIsSecurityLayerConform( boolean isConform )
	{
		this.isSecurityLayerConform_ = isConform;
	}
	
	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SingleSignatureInfo#setDocumentToEmbed(org.w3c.dom.Element, java.lang.String, int)
	 */
	@Override
	public void setDocumentToEmbed( org.w3c.dom.Element doc, String xPath, int position)
	{
		this.docToEmbed_ = doc;
		this.xPathExpression_ = xPath;
		this.location_ = position;
	}
	
	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SingleSignatureInfo#toElement(org.w3c.dom.Document)
	 */
	@Override
	public Element toElement( Document doc ) throws ClientException 
	{
		Element singleSignatureInfo = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:SingleSignatureInfo");
		// The attribute is always written, as "true" or "false", so the default yields "false"
		// rather than no attribute.
		if( this.isSecurityLayerConform_ )
		{
			singleSignatureInfo.setAttribute("SecurityLayerConformity", "true");
		} else
		{
			singleSignatureInfo.setAttribute("SecurityLayerConformity", "false");
		}
		
		if( this.references_ != null )
		{
		    logger_.debug("Adding references in SingleSignatureInfo: " + this.references_.size());
			for( int i=0; i<this.references_.size(); i++)
			{
			    logger_.debug("Adding reference: " + i);
				singleSignatureInfo.appendChild(
				        ((SignReference) references_.elementAt(i)).toElement(doc));
			}
		}

		Element createSignatureInfo = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:CreateSignatureInfo");
		singleSignatureInfo.appendChild(createSignatureInfo);
		
		Element createSignatureEnvironment = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:CreateSignatureEnvironment"); 
		// Without a reference, moa:CreateSignatureEnvironment carries only the content child
		// below, or nothing.
		if( this.environmentReference_ != null )
		{
			createSignatureEnvironment.setAttribute("Reference", this.environmentReference_ );
		}
		createSignatureInfo.appendChild(createSignatureEnvironment);


		// Only the first non-null source is embedded, in the order single element, node list,
		// Base64 bytes, location reference; setting a later source does not override an earlier
		// one that is still set.
		if( this.docToEmbed_ != null )
		{
			Element xmlContent = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:XMLContent");
			// Marks the embedded XML so its whitespace is kept as written.
			xmlContent.setAttribute("xml:space", "preserve");
			createSignatureEnvironment.appendChild(xmlContent);
			// importNode with deep=true copies the element and its subtree into doc, because nodes
			// owned by another document cannot be appended directly.
			Node nodeToAdd = doc.importNode( docToEmbed_, true);
			xmlContent.appendChild(nodeToAdd);
		}
		else if (this.nodesToEmbed_ != null)
		{
			Element xmlContent = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:XMLContent");
			for( int i=0; i<this.nodesToEmbed_.getLength(); i++)
			{
				// Each node of the list is deep-imported in list order, so the list's document is
				// left unchanged.
				xmlContent.appendChild( doc.importNode(nodesToEmbed_.item(i), true));
			}
			createSignatureEnvironment.appendChild(xmlContent);
		}
		else if( this.docToEmbedBase64_ != null)
		{
			Element base64Content = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:Base64Content"); 
			createSignatureEnvironment.appendChild(base64Content);
			
			// The raw bytes are Base64-encoded here, so the setter expects unencoded content.
			base64Content.appendChild(doc.
					createTextNode(new String(Util.Base64Encode(docToEmbedBase64_))));
		}
		else if ( this.locRefContent_ != null)
		{
			
			Element locRefContent = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:LocRefContent");
			createSignatureEnvironment.appendChild(locRefContent);
			locRefContent .appendChild(doc.createTextNode(locRefContent_));
			
		}

		Element createSignatureEnvironmentProfile = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:CreateSignatureEnvironmentProfile");
		createSignatureInfo.appendChild(createSignatureEnvironmentProfile);

		Element createSignatureLocation = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:CreateSignatureLocation");
		createSignatureEnvironmentProfile.appendChild(createSignatureLocation);
		// The position is written in decimal, so a position of 2 gives Index="2".
		createSignatureLocation.setAttribute("Index", String.valueOf(location_));
		
		if( namespacePrefixes_ != null )
		{
			// Each stored prefix string is used directly as an attribute name on
			// moa:CreateSignatureLocation, with its paired URI as the value.
			for( int i=0; i<namespacePrefixes_.size(); i++)
			{
				createSignatureLocation.setAttribute((String) namespacePrefixes_.elementAt(i),
													(String) namespaceURI_.elementAt(i));
			}
		}

		createSignatureLocation.appendChild(doc.createTextNode(xPathExpression_));
		return singleSignatureInfo;
	}


	@Override
	public void addReference(SignReference reference)
	{
		// A null reference is ignored, and the list is created lazily on the first non-null
		// reference.
		if( reference != null )
		{
			if( references_ == null )
			{
				references_ = new Vector();
			}
			references_.addElement(reference);
		}
	}


	@Override
	public void addDocumentToEmbedNamespace(String prefix, String uri)
	{
		if( namespacePrefixes_ == null)
		{
			namespacePrefixes_ = new Vector();
		}
		if( namespaceURI_ == null )
		{
			namespaceURI_ = new Vector();
		}
		namespacePrefixes_.addElement(prefix);
		namespaceURI_.addElement(uri);
	}


	@Override
	public void setEnvironmentReference(String reference) 
	{
		this.environmentReference_ = reference;
	}


	@Override
	public void setDocumentToEmbed(org.w3c.dom.Element element)
	{
		// Changes only the element to embed and keeps any previously set XPath and position.
		this.docToEmbed_ = element;
		
	}


	@Override
	public void setDocumentToEmbedBase64(byte[] document)
	{
		this.docToEmbedBase64_ = document;
		
	}


	@Override
	public void setDocumentToEmbedLocRefContent(String location)
	{
		this.locRefContent_ = location;
		
	}


	@Override
	public void setSignatureLocation(String xpath, int position)
	{
		// Overwrites the XPath and position that setDocumentToEmbed(Element, String, int) may
		// already have set.
		this.xPathExpression_ = xpath;
		this.location_ = position;
	}


	@Override
	public void setDocumentToEmbed(NodeList childNodes)
	{
		nodesToEmbed_ = childNodes;		
	}

}
