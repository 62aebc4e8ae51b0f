/*
 * Declares how one data object of a signature request is described. Its content comes through the
 * XML document, node list, binary or location-reference setters. Structure, transforms and meta
 * info shape how it is signed, and toElement renders it into a given document.
 */
package asit.moa.client.sign;

import asit.moa.client.exception.ClientException;

import iaik.ixsil.algorithms.Transform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One data object of a MOA-SS signature request (moa:DataObjectInfo).
 */
public interface SignReference {

	void setXMLContent(Document doc);

	void setXMLContent(NodeList xmlContentList);

	void setBinaryContent(byte[] binaryContent);

	void setLocRefContent(String reference);

	/** 0 = detached, otherwise enveloping. */
	void setStructure(int structure);

	void setIsChildOfManifest(boolean isChildOfManifest);

	/**
	 * Transforms can be given as IXSIL Transform objects or as a ready-built transforms element.
	 */
	void setTransformations(Transform[] transforms);

	void setTransformations(Element transforms);

	void setTransformsProfileID(String id);

	void setMetaInfo(MetaInfo metaInfo);

	void setReference(String reference);

	Element toElement(Document doc) throws ClientException;
}
