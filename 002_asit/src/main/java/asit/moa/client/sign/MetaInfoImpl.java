/*
 * Holds a required MIME type and an optional description and writes them into a DOM document as a
 * moa:FinalDataMetaInfo element, with a moa:MimeType child always first and a moa:Description
 * child only when a description was given.
 */
package asit.moa.client.sign;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MetaInfoImpl implements MetaInfo {

	protected String mimeType_ = null;
	protected String description_ = null;

	public MetaInfoImpl(String mimeType, String description) {
		// The MIME type is rejected up front because toElement always writes it as text, while a
		// null description is allowed.
		if( mimeType == null) {
			throw new NullPointerException("Argument \"mimeType\" must not be null");
		}

		this.mimeType_ = mimeType;
		this.description_ = description;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.MetaInfo#getMimeType()
	 */
	@Override
	public String getMimeType() {
		return mimeType_;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.MetaInfo#getDescription()
	 */
	@Override
	public String getDescription() {
		return description_;
	}

	/* (non-Javadoc)
	 * @see asit.moa.client.sign.MetaInfo#toElement(org.w3c.dom.Document)
	 */
	@Override
	public Element toElement(Document doc) {
		Element finalDataMetaInfo = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:FinalDataMetaInfo");
		Element mimeTypeElement = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:MimeType");
		mimeTypeElement.appendChild(doc.createTextNode(mimeType_));
		finalDataMetaInfo.appendChild(mimeTypeElement);
		
		// A null description leaves the element out entirely rather than writing an empty
		// moa:Description.
		if( description_ != null ) {
			Element descr = doc.createElementNS("http://reference.e-government.gv.at/namespace/moa/20020822#", "moa:Description");
			descr.appendChild(doc.createTextNode(description_));
			finalDataMetaInfo.appendChild(descr);
		}
		
		return finalDataMetaInfo;
	}

}
