// Stand-in for IAIK IXSIL's iaik.ixsil.init.IXSILInit: reads and checks the IXSIL init properties file.
package iaik.ixsil.init;

import iaik.ixsil.exceptions.InitException;
import iaik.ixsil.util.URI;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class IXSILInit {

  public static synchronized void init(URI initProperties) throws InitException {
    // Properties are only read and then dropped, so a read failure is all that matters here,
    // whereas IXSIL configures itself from them.
    Properties p = new Properties();
    try {
      InputStream in = initProperties.toJavaURI().toURL().openStream();
      try {
        p.load(in);
      } finally {
        in.close();
      }
    } catch (IOException | IllegalArgumentException e) {
      throw new InitException("Cannot read IXSIL init properties " + initProperties, e);
    }
  }
}
