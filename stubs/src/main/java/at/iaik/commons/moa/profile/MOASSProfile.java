/*
 * Stand-in for IAIK's at.iaik.commons.moa.profile.MOASSProfile: the MOA-SS connection a caller
 * configures, handed out as a ready signature client. The client type is the asit MOA client
 * library's CreateSignatureClient, which is built above this module; hence a type parameter,
 * fixed by the caller's assignment.
 */
package at.iaik.commons.moa.profile;

public interface MOASSProfile {

  /** A CreateSignatureClient set to the profile's MOA-SS URL and key identifier. */
  <C> C getMOASSClient();
}
