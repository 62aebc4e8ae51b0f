/*
 * Stand-in for IAIK's at.iaik.commons.data.AbstractAnnotationEntry.
 */
package at.iaik.commons.data;

public abstract class AbstractAnnotationEntry implements AnnotationEntry {

  private String annotationKey;
  private String annotationText;

  public String getAnnotationKey() {
    return annotationKey;
  }

  /** @return this entry */
  public AbstractAnnotationEntry setAnnotationKey(String annotationKey) {
    this.annotationKey = annotationKey;
    return this;
  }

  public String getAnnotationText() {
    return annotationText;
  }

  /** @return this entry */
  public AbstractAnnotationEntry setAnnotationText(String annotationText) {
    this.annotationText = annotationText;
    return this;
  }

  @Override
  public String toString() {
    return annotationKey != null ? annotationKey : String.valueOf(annotationText);
  }
}
