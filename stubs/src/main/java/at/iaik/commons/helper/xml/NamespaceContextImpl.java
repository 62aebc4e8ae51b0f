/*
 * Stand-in for IAIK's at.iaik.commons.helper.xml.NamespaceContextImpl: prefix to
 * namespace bindings for XPath.
 */
package at.iaik.commons.helper.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

public class NamespaceContextImpl implements NamespaceContext {

  private final Map<String, String> namespaces = new HashMap<String, String>();

  public NamespaceContextImpl() {
  }

  public NamespaceContextImpl(String prefix, String namespaceURI) {
    addNamespace(prefix, namespaceURI);
  }

  public void addNamespace(String prefix, String namespaceURI) {
    namespaces.put(prefix, namespaceURI);
  }

  public String getNamespaceURI(String prefix) {
    String uri = namespaces.get(prefix);
    return uri != null ? uri : XMLConstants.NULL_NS_URI;
  }

  public String getPrefix(String namespaceURI) {
    Iterator<String> it = getPrefixes(namespaceURI);
    return it.hasNext() ? it.next() : null;
  }

  public Iterator<String> getPrefixes(String namespaceURI) {
    List<String> prefixes = new ArrayList<String>();
    for (Map.Entry<String, String> e : namespaces.entrySet()) {
      if (e.getValue().equals(namespaceURI)) {
        prefixes.add(e.getKey());
      }
    }
    return prefixes.iterator();
  }
}
