/*
 * Annotation entry flagging a signature that does not cover the whole document, identified by a
 * fixed message key.
 */
package at.asit.verifysignaturetool.verification;

import at.iaik.commons.data.AbstractAnnotationEntry;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class IncrementalUpdateAnnotation extends AbstractAnnotationEntry {
	
	public IncrementalUpdateAnnotation(String annotationText) {
		super.setAnnotationText(annotationText);
	}

	/**
	 * Only this constructor sets the key; the text constructor sets only the text.
	 */
	public IncrementalUpdateAnnotation() {
		super();
		setAnnotationKey("verification.result.label.signature.details.annotation.sigdoesnotcoverwholedoc");
	}

	@Override
	public String toString() {
		// No fields are appended, so output is just class name, identity hash and empty brackets.
		return new ToStringBuilder(this).toString();
	}
}
