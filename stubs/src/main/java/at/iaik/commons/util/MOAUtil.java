/*
 * Stand-in for IAIK's at.iaik.commons.util.MOAUtil: verifies the XML signature at an XPath of
 * a document through MOA-SP (VerifyXMLSignatureRequest) with the client of a MOASPProfile.
 * That client and its result belong to the asit MOA client library, which is built above this
 * module; they are therefore called by name.
 */
package at.iaik.commons.util;

import at.iaik.commons.helper.xml.NamespaceContextImpl;
import at.iaik.commons.moa.profile.MOASPProfile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class MOAUtil {

  private static final Pattern PREFIX = Pattern.compile("([A-Za-z_][\\w.-]*):(?![:/])");

  private MOAUtil() {
  }

  /**
   * Verifies the signature at signatureLocation (its prefixes bound by ns) in doc.
   * @param date the time of verification (null: now)
   * @param returnHashInputData whether MOA-SP returns the signed data
   * @param extendedValidation whether MOA-SP checks the signature form (extended validation)
   * @return the client's VerifyResult
   * @throws IllegalStateException if MOA-SP could not be asked
   */
  @SuppressWarnings("unchecked")
  public static <R> R verifySignatureByMOA(Document doc, String signatureLocation, Date date,
      boolean returnHashInputData, NamespaceContextImpl ns, MOASPProfile profile, boolean extendedValidation) {
    Object client = profile.getMOASPClient();
    try {
      call(client, "setContent", Element.class, doc.getDocumentElement());
      Set<String> prefixes = new LinkedHashSet<String>();
      for (Matcher m = PREFIX.matcher(signatureLocation); m.find();) {
        prefixes.add(m.group(1));
      }
      for (String prefix : prefixes) {
        client.getClass().getMethod("addAdditionalNamespace", String.class, String.class)
            .invoke(client, prefix, ns.getNamespaceURI(prefix));
      }
      call(client, "setSignatureLocation", String.class, signatureLocation);
      if (date != null) {
        call(client, "setDate", Date.class, date);
      }
      call(client, "setReturnHashInputData", boolean.class, returnHashInputData);
      call(client, "setExtendedValidation", boolean.class, extendedValidation);
      return (R) client.getClass().getMethod("sendVerifyRequest").invoke(client);
    } catch (InvocationTargetException e) {
      throw new IllegalStateException("MOA-SP verification failed: " + e.getTargetException().getMessage(),
          e.getTargetException());
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Not a MOA-SP verification client: " + client, e);
    }
  }

  private static void call(Object client, String name, Class<?> type, Object arg) throws ReflectiveOperationException {
    client.getClass().getMethod(name, type).invoke(client, arg);
  }
}
