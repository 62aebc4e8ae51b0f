/*
 * Stand-in for IAIK's at.iaik.commons.util.IOUtil: locating resources (file, URL or
 * class path) and reading them fully.
 */
package at.iaik.commons.util;

import at.iaik.commons.data.Wrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

public final class IOUtil {

  private static final Logger log = Logger.getLogger(IOUtil.class);

  private IOUtil() {
  }

  public static InputStream getResourceAsStream(String uri) {
    return getResourceAsStream(uri, true, IOUtil.class.getClassLoader(), null);
  }

  public static InputStream getResourceAsStream(String uri, ClassLoader cl, Wrapper<String> resolvedURI) {
    return getResourceAsStream(uri, false, cl, resolvedURI);
  }

  /**
   * Opens the resource named by uri: as file or URL (when fileOrURL is set), else from
   * the class path of cl. The URI actually opened goes into resolvedURI.
   * @return the stream or null if the resource is not found.
   */
  public static InputStream getResourceAsStream(String uri, boolean fileOrURL, ClassLoader cl, Wrapper<String> resolvedURI) {
    if (MiscUtil.isEmpty(uri)) {
      return null;
    }
    try {
      URL url = null;
      if (fileOrURL) {
        File file = new File(uri);
        if (file.isFile()) {
          url = file.toURI().toURL();
        } else if (uri.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
          url = new URL(uri);
        }
      }
      if (url == null) {
        String name = uri.startsWith("/") ? uri.substring(1) : uri;
        url = (cl != null ? cl : IOUtil.class.getClassLoader()).getResource(name);
      }
      if (url == null) {
        return null;
      }
      InputStream in = url.openStream();
      if (resolvedURI != null) {
        resolvedURI.wrap(url.toString());
      }
      return in;
    } catch (IOException e) {
      log.debug("Unable to open \"" + uri + "\": " + e.getMessage());
      return null;
    }
  }

  /** Reads and closes the stream; null if the stream is null or cannot be read. */
  public static byte[] loadBinaryFromInputStream(InputStream in) {
    if (in == null) {
      return null;
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } catch (IOException e) {
      log.warn("Unable to read stream: " + e.getMessage());
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
        log.debug(e.getMessage());
      }
    }
  }

  public static byte[] loadBinaryFromFile(File file) {
    try {
      return loadBinaryFromInputStream(new FileInputStream(file));
    } catch (IOException e) {
      log.debug("Unable to read file \"" + file + "\": " + e.getMessage());
      return null;
    }
  }

  public static byte[] loadBinaryFromResource(String resource, ClassLoader cl) {
    return loadBinaryFromInputStream(getResourceAsStream(resource, cl, null));
  }

  /** Replaces the characters that are not allowed in file names. */
  public static String formatFilename(String fileName) {
    return fileName == null ? null : fileName.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
  }
}
