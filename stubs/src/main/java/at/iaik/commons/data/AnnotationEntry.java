/*
 * Stand-in for IAIK's at.iaik.commons.data.AnnotationEntry: an annotation given as a
 * resource key and/or a text.
 */
package at.iaik.commons.data;

public interface AnnotationEntry {

  String getAnnotationKey();

  String getAnnotationText();
}
