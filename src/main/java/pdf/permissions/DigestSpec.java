/*
 * Pairs an integer parsed from text with a digest algorithm name, and tests whether that integer
 * falls below the code the name maps to.
 */
package pdf.permissions;

public class DigestSpec {
  private int value;
  private final String algorithm;

  public DigestSpec(String valueText, String algorithm) {
    super();
    try {
      this.value = Integer.parseInt(valueText);
    } catch (NumberFormatException e) {
      value = 0;
    }
    this.algorithm = algorithm;
  }

  public int algorithmId() {
    switch (algorithm) {
      case "SHA1": return 0;
      case "SHA256": case "SHA-256": return 6;
      case "SHA384": case "SHA512":
      case "SHA-384": case "SHA-512":
      case "RIPEMD160":
        return 7;
      default: throw new IllegalArgumentException("Unknown digest algorithm: "+algorithm);
    }
  }

  /**
   * For example, text "5" with "SHA-256" gives 5 < 6, so true; text that does not parse counts as
   * 0.
   */
  public boolean isBelowAlgorithm() {
    return this.value < this.algorithmId();
  }
}
