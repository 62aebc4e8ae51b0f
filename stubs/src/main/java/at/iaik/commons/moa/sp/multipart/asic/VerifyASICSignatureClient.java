/*
 * Stand-in for IAIK commons' MOA-SP ASiC client at.iaik.commons.moa.sp.multipart.asic.VerifyASICSignatureClient:
 * sends a VerifyASICSignatureRequest (MOA namespace 20020822) with the container and its extension ("asics" for
 * ASiC-S, "asice" for ASiC-E) as SOAP over HTTP to MOA-SP and reads the result of each signature of the container.
 */
package at.iaik.commons.moa.sp.multipart.asic;

import at.iaik.commons.moa.MOAException;
import at.iaik.commons.moa.sp.multipart.MOASPClient;

import java.util.Base64;

import org.w3c.dom.Element;

import static stubs.moa.MoaSP.MOA;
import static stubs.moa.SoapServer.add;

public class VerifyASICSignatureClient extends MOASPClient {

  private byte[] asicSignature;
  private String asicExtension;

  /** The ZIP container. */
  public void setAsicSignature(byte[] asicSignature) {
    this.asicSignature = asicSignature;
  }

  public void setAsicExtension(String asicExtension) {
    this.asicExtension = asicExtension;
  }

  public VerifyASICSignatureResponse sendVerifyASICSignatureRequest() throws MOAException {
    try {
      Element request = newRequest("moa:VerifyASICSignatureRequest");
      if (extendedValidation) {
        add(request, MOA, "moa:ExtendedValidation", "true");
      }
      add(request, MOA, "moa:ASICSignature", Base64.getEncoder().encodeToString(asicSignature));
      add(request, MOA, "moa:ASICExtension", asicExtension);
      return new VerifyASICSignatureResponse(send(request, "VerifyASICSignatureResponse"));
    } catch (Exception e) {
      throw new MOAException("VerifyASICSignatureRequest to " + endpointAddress + " failed: " + e.getMessage(), e);
    }
  }
}
