/*
 * Stand-in for IAIK's at.iaik.commons.util.JConfigUtil: jConfig helpers.
 */
package at.iaik.commons.util;

import java.util.Collection;

import org.jconfig.Category;
import org.jconfig.NestedCategory;

public final class JConfigUtil {

  private JConfigUtil() {
  }

  /** The child categories of a nested category (none for null or a flat category). */
  @SuppressWarnings("unchecked")
  public static Category[] getNestedCategories(Category category) {
    if (!(category instanceof NestedCategory)) {
      return new Category[0];
    }
    Collection<Category> children = ((NestedCategory) category).getChildCategories();
    return children.toArray(new Category[children.size()]);
  }
}
