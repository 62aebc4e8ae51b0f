/*
 * JAXB binding of the Annotations element of a signature result, a list of CheckResultType
 * entries.
 */
package at.asit.verifysignaturetool.webservice.binding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The annotations of a signature.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AnnotationsType", namespace = "http://reference.e-government.gv.at/namespace/verificationservice/20120922#", propOrder = {
		"annotation" })
public class AnnotationsType {

	@XmlElement(name = "Annotation")
	protected List<CheckResultType> annotation;

	/**
	 * @return the live list of annotations, never null
	 */
	public List<CheckResultType> getAnnotation() {
		// Created lazily, so JAXB and callers add to the returned list itself; an empty list
		// marshals no Annotation elements.
		if (annotation == null) {
			annotation = new ArrayList<>();
		}
		return annotation;
	}
}
