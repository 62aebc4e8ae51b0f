package at.asit.verifysignaturetool.util.rawpdfreader;

import java.util.ArrayList;
import java.util.List;

public final class KMP {

  private static int[] computePrefixFunction(byte[] pattern) {
    int[] pi = new int[pattern.length + 1];
    pi[0] = 0;
    pi[1] = 0;
    int k = 0;

    for (int q = 1; q < pattern.length; q++) {
      while ((k > 0) && (pattern[k] != pattern[q])) {
        k = pi[k];
      }
      if (pattern[k] == pattern[q]) {
        k++;
      }
      pi[q + 1] = k;
    }
    return pi;
  }

  /**
   * KMP algorithm: Searches pattern in the first searchLen bytes of input, each position where pattern starts
   * is added to the indexes list.
   * If option findAll is not set, the algorithm stops after the first match.
   */
  public static List<Integer> indexOf(byte[] input, int searchLen, byte[] pattern, boolean findAll) {
    int[] pi = computePrefixFunction(pattern);
    List<Integer> indexes = new ArrayList<>();
    int q = 0, foundPos;

    for (int i = 0; i < searchLen; i++) {
      while ((q > 0) && (pattern[q] != input[i])) {
        q = pi[q];
      }
      if (pattern[q] == input[i]) {
        q++;
      }
      if (q == pattern.length) {
        foundPos = i + 1 - pattern.length;
        indexes.add(foundPos);
        if (!findAll) {
          break;
        }
        q = 0;
      }
    }
    return indexes;
  }
}
