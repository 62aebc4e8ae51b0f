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

  public void setAnnotationKey(String annotationKey) {
    this.annotationKey = annotationKey;
  }

  public String getAnnotationText() {
    return annotationText;
  }

  public void setAnnotationText(String annotationText) {
    this.annotationText = annotationText;
  }

  @Override
  public String toString() {
    return annotationKey != null ? annotationKey : String.valueOf(annotationText);
  }
}
