/*
 * Checks whether a fixed host answers a plain HTTP GET of the root path on port 80, and prints the
 * outcome to standard output.
 */
package at.asit.verifysignaturetool.test;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;

public final class MiscTest {
  private MiscTest() {
  }

  public static void main(String[] args) {

    HttpClient client = new HttpClient();
    client.getHostConfiguration().setHost("ocsp.a-trust.at", 80);
    // Connection attempts give up after one second, so an unreachable host shows up quickly as an
    // IOException.
    client.getHttpConnectionManager().getParams().setConnectionTimeout(1000);
    HttpMethod method = null;
    method = new GetMethod("/");

    try {
      int result = client.executeMethod(method);
      // Only status 200 counts as success; redirects or errors print their code instead.
      if (result == 200) {
        System.out.println("Successful.");

      } else {
        System.out.println("Unable to connect (http code = " + result + ").");
      }
    } catch (HttpException he) {
      System.out.println("Unable to connect (" + he.getMessage() + ").");
    } catch (IOException e) {
      System.out.println("Unable to connect (" + e.getMessage() + ").");
    }

  }

}
