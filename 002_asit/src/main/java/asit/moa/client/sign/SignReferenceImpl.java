/*
 * Collects the settings for one data object to be signed and turns them into a moa:DataObjectInfo
 * element in toElement. Setters only store values; nothing is checked until toElement, which picks
 * among the stored contents and transform settings by a fixed precedence. The element is created
 * in the caller's document, and XML content and transform elements are deep-copied into it with
 * importNode.
 */
package asit.moa.client.sign;

import asit.moa.client.exception.ClientException;

import iaik.ixsil.algorithms.Transform;
import iaik.ixsil.exceptions.AlgorithmException;
import iaik.ixsil.exceptions.UtilsException;
import iaik.ixsil.util.Utils;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SignReferenceImpl implements SignReference {

	/**
	 * Two ways to supply XML content; if both are set, the Document wins in toElement.
	 */
	protected Document xmlContent_ = null;
	protected NodeList xmlContentList_ = null;
	protected String base64Content_ = null;
	protected boolean isXML_ = false;
	/**
	 * 0 means detached; any other value means enveloping.
	 */
	protected int structure_ = 0;
	protected boolean isChildOfManifest_ = false;

	protected Transform[] transforms_ = null;
	protected org.w3c.dom.Element transformsElement_ = null;
	protected String transformsProfileID_ = null;
	protected MetaInfo metaInfo_ = null;
	protected String reference_ = null;
	
	/**
	 * Location reference text; used only when no XML content is set, and preferred over
	 * base64Content_.
	 */
	protected String locRefContent_ = null;

	public SignReferenceImpl() {
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setXMLContent(org.w3c.dom.Document)
	 */
	@Override
	public void setXMLContent(Document doc) {
		xmlContent_ = doc;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setBinaryContent(byte[])
	 */
	@Override
	public void setBinaryContent(byte[] binaryContent) {
		try {
			// Stores the Base64 text of the bytes; if encoding fails, the exception is printed and
			// base64Content_ keeps its previous value, null at first.
			base64Content_ = new String(Utils.base64Encode(binaryContent));
		} catch (UtilsException e) {
			e.printStackTrace();
		}
	}

	public void setIsXML(boolean isXML) {
		isXML_ = isXML;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setStructure(int)
	 */
	@Override
	public void setStructure(int structure) {
		this.structure_ = structure;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setIsChildOfManifest(boolean)
	 */
	@Override
	public void setIsChildOfManifest(boolean isChildOfManifest) {
		this.isChildOfManifest_ = isChildOfManifest;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setTransformations(iaik.ixsil.algorithms.Transform[])
	 */
	@Override
	public void setTransformations(Transform[] transforms) {
		transforms_ = transforms;
	}
	
	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setTransformations(org.w3c.dom.Element)
	 */
	@Override
	public void setTransformations(org.w3c.dom.Element transforms) {
		// A ready Transforms element; in toElement it takes precedence over the Transform array.
		transformsElement_ = transforms;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setTransformsProfileID(java.lang.String)
	 */
	@Override
	public void setTransformsProfileID(String id) {
		this.transformsProfileID_ = id;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#setMetaInfo(asit.moa.client.sign.MetaInfo)
	 */
	@Override
	public void setMetaInfo(MetaInfo metaInfo) {
		this.metaInfo_ = metaInfo;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.SignReference#toElement(org.w3c.dom.Document)
	 */
	@Override
	public Element toElement(Document doc) throws ClientException {
		Element dataObjectInfo = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
				"moa:DataObjectInfo");
		// For example, structure_ values of 1 and -1 both give enveloping.
		if (this.structure_ == 0) {
			dataObjectInfo.setAttribute("Structure", "detached");
		} else {
			dataObjectInfo.setAttribute("Structure", "enveloping");
		}

		if (this.isChildOfManifest_) {
			dataObjectInfo.setAttribute("ChildOfManifest", "true");
		} else {
			dataObjectInfo.setAttribute("ChildOfManifest", "false");
		}

		Element dataObject = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#",
				"moa:DataObject");
		dataObjectInfo.appendChild(dataObject);

		//Set optional attribute Reference
		if (this.reference_ != null) {
			// The Reference attribute is only written when setReference received a non-null value.
			dataObject.setAttribute("Reference", this.reference_);
		}

		
		// Content precedence: XML Document, then NodeList, then LocRefContent, then Base64Content;
		// with none of them set, DataObject stays empty.
		if( this.xmlContent_== null && this.xmlContentList_ == null) {
			if ( this.locRefContent_ != null){
	
				Element locRef = doc.createElementNS(
									"http://reference.e-government.gv.at/namespace/moa/20020822#",
				                     "moa:LocRefContent");
				dataObject.appendChild(locRef);
				locRef.appendChild(doc.createTextNode(this.locRefContent_));
			} else if (this.base64Content_ != null) {
				Element base64Content = doc.createElementNS(
									"http://reference.e-government.gv.at/namespace/moa/20020822#",
									"moa:Base64Content");
				dataObject.appendChild(base64Content);
				base64Content.appendChild(doc.createTextNode(this.base64Content_));
			}
		} else {
		
			Element xmlContent = doc.createElementNS(
					"http://reference.e-government.gv.at/namespace/moa/20020822#",
					"moa:XMLContent");
			// Marks the embedded XML so that its whitespace is kept.
			xmlContent.setAttribute("xml:space", "preserve");
			if( xmlContent_ != null ) {
				try {
					DocumentBuilderFactory dbFactory = asit.common.Utils.getDocumentBuilderFactory();
					dbFactory.newDocumentBuilder();
				
					// Only the document element is copied, so comments or processing instructions
					// outside it are not included.
					Node importNode = doc.importNode(this.xmlContent_.getDocumentElement(), true);
					xmlContent.appendChild(importNode);
					dataObject.appendChild(xmlContent);					
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					throw new ClientException(e);
				} 
			} else { //xmlcontentlist_ != null
				// Each node of the list is deep-copied in list order; an empty list yields an
				// empty XMLContent.
				for( int i=0; i< xmlContentList_.getLength(); i++) {
					xmlContent.appendChild( doc.importNode(xmlContentList_.item(i), true));
				}
				dataObject.appendChild(xmlContent);
			}
		}

		// With no transforms and no meta info, the transforms are named only by the profile ID,
		// given as the text of CreateTransformsInfoProfileID.
		if (transforms_ == null && metaInfo_ == null && transformsElement_ == null) {
			
			Element createTransformsInfoProfileId = doc.createElementNS(
					"http://reference.e-government.gv.at/namespace/moa/20020822#",
					"moa:CreateTransformsInfoProfileID");
			createTransformsInfoProfileId.appendChild(doc
							.createTextNode(this.transformsProfileID_));
			dataObjectInfo.appendChild(createTransformsInfoProfileId);
			
		} else {
			
			Element createTransformsInfoProfile = doc.createElementNS(
					"http://reference.e-government.gv.at/namespace/moa/20020822#",
					"moa:CreateTransformsInfoProfile");
			dataObjectInfo.appendChild(createTransformsInfoProfile);
	
			Element createTransformsInfo = doc.createElementNS(
					"http://reference.e-government.gv.at/namespace/moa/20020822#",
					"moa:CreateTransformsInfo");
			createTransformsInfoProfile.appendChild(createTransformsInfo);
			
			// An Element given to setTransformations overrides a Transform array; if only
			// metaInfo_ is set, CreateTransformsInfo holds just the meta info.
			if( this.transformsElement_ != null) {
				createTransformsInfo.appendChild(doc.importNode(transformsElement_, true));
			} else if(this.transforms_ != null) {
				Element transforms = doc.createElementNS(
						"http://www.w3.org/2000/09/xmldsig#", "dsig:Transforms");
				createTransformsInfo.appendChild(transforms);
	
				Element transform;
				for (int i = 0; i < transforms_.length; i++) {
					try {
					// Each Transform builds its own element, which importNode then copies into
					// doc; an AlgorithmException is wrapped in a ClientException.
					transform = transforms_[i].toElement(doc);
					} catch (AlgorithmException e) {
						e.printStackTrace();
						throw new ClientException(e);
					}
					Node tInsert = doc.importNode(transform, true);
					transforms.appendChild(tInsert);
	
				}
			}

			if (this.metaInfo_ != null) {
				// Meta info always follows the transforms inside CreateTransformsInfo.
				Element finalDataMetaInfo = this.metaInfo_.toElement(doc);
				createTransformsInfo.appendChild(finalDataMetaInfo);
			}
			
		}
		return dataObjectInfo;
	}
	
	@Override
	public void setReference(String reference){
		this.reference_ = reference;
	}
	
	@Override
	public void setLocRefContent(String reference){
		// The parameter holds the location reference text, not the Reference attribute value set
		// by setReference.
		this.locRefContent_ = reference;
	}

	@Override
	public void setXMLContent(NodeList xmlContentList) {
		this.xmlContentList_ = xmlContentList;
		
	}

}
