/*
 * Wraps free annotation text in the shared annotation entry type; the no-argument form sets no
 * text.
 */
package at.asit.verifysignaturetool.verification;

import at.iaik.commons.data.AbstractAnnotationEntry;

public class GeneralAnnotation extends AbstractAnnotationEntry {
	
	public GeneralAnnotation(String annotationText) {
		super.setAnnotationText(annotationText);
	}
	
	public GeneralAnnotation() {
		super();
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
