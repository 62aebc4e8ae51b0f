/*
 * Stand-in for IAIK's at.iaik.commons.helper.AnnotationEntryHelper: numbers distinct
 * annotations (by key, else text) in the order they are added.
 */
package at.iaik.commons.helper;

import at.iaik.commons.data.AnnotationEntry;

import java.util.ArrayList;
import java.util.List;

public class AnnotationEntryHelper {

  private final List<String> identities = new ArrayList<String>();

  private static String identity(AnnotationEntry entry) {
    return entry.getAnnotationKey() != null ? entry.getAnnotationKey() : String.valueOf(entry.getAnnotationText());
  }

  public void addAnnotationEntries(List<AnnotationEntry> entries) {
    if (entries != null) {
      for (AnnotationEntry entry : entries) {
        if (!identities.contains(identity(entry))) {
          identities.add(identity(entry));
        }
      }
    }
  }

  /** The 1-based number of the annotation, or "" if it was not added. */
  public String getAnnotationIndexAsText(AnnotationEntry entry) {
    int index = identities.indexOf(identity(entry));
    return index < 0 ? "" : String.valueOf(index + 1);
  }
}
