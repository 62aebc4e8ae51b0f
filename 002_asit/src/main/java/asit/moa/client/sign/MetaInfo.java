package asit.moa.client.sign;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * MIME type and description of the signed data (moa:FinalDataMetaInfo).
 */
public interface MetaInfo {

	String getMimeType();

	String getDescription();

	Element toElement(Document doc);
}
