/*
 * Stand-in for IAIK's at.iaik.commons.moa.profile.MOASPProfile: the MOA-SP connection a
 * caller configures, handed out as a ready verification client. The client type is the asit
 * MOA client library's VerifySignatureClient, which is built above this module; hence Object.
 */
package at.iaik.commons.moa.profile;

public interface MOASPProfile {

  /** A VerifySignatureClient set to the profile's MOA-SP URL and trust profile. */
  Object getMOASPClient();
}
