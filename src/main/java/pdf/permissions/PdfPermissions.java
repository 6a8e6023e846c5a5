/*
 * Holds a set of document permission bits as one int, and converts it to and from permission names
 * through two static lookup tables. Factories build an instance from raw flags or from names:
 * fromNames ignores unknown names, while fromNamesStrict can reject them. getNames, withoutNames
 * and toString all rebuild names from the flags, so a name is reported only when every bit of its
 * value is set.
 */
package pdf.permissions;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PdfPermissions {
  /**
   * Both tables must hold the same pairs, each inverting the other, so adding a permission means
   * updating both.
   */
  private static final Map<String, Integer> valueByName = new HashMap<String, Integer>();
  private static final Map<Integer, String> nameByValue = new HashMap<Integer, String>();
  private int flags;

  static {
    valueByName.put("ALLOW_ASSEMBLY", 1024);
    valueByName.put("ALLOW_COPY", 16);
    valueByName.put("ALLOW_DEGRADED_PRINTING", 4);
    valueByName.put("ALLOW_FILL_IN", 256);
    valueByName.put("ALLOW_MODIFY_ANNOTATIONS", 32);
    valueByName.put("ALLOW_MODIFY_CONTENTS", 8);
    // full printing also implies degraded printing (bit 4)
    valueByName.put("ALLOW_PRINTING", 2052);
    valueByName.put("ALLOW_SCREENREADERS", 512);

    nameByValue.put(1024, "ALLOW_ASSEMBLY");
    nameByValue.put(16, "ALLOW_COPY");
    nameByValue.put(4, "ALLOW_DEGRADED_PRINTING");
    nameByValue.put(256, "ALLOW_FILL_IN");
    nameByValue.put(32, "ALLOW_MODIFY_ANNOTATIONS");
    nameByValue.put(8, "ALLOW_MODIFY_CONTENTS");
    nameByValue.put(2052, "ALLOW_PRINTING");
    nameByValue.put(512, "ALLOW_SCREENREADERS");
  }

  private PdfPermissions(int flags) {
    this.flags = flags;
  }

  public static PdfPermissions fromFlags(int flags) {
    return new PdfPermissions(flags);
  }

  public static PdfPermissions fromNames(Collection<String> names) {
    return new PdfPermissions(namesToFlags(names));
  }

  public static PdfPermissions fromNamesStrict(Collection<String> names, boolean strict) throws UnknownPermissionException {
    return new PdfPermissions(namesToFlagsStrict(names, strict));
  }

  /**
   * A null collection yields 0, and empty or unrecognised names are skipped, so the result is the
   * OR of the known values only.
   */
  private static int namesToFlags(Collection<String> names) {
    int result = 0;
    if (names != null) {
      for (String name : names) {
        if (!name.isEmpty()) {
          Integer value = valueByName.get(name);
          if (value == null) {
            continue;
          }
          result |= value;
        }
      }
    }
    return result;
  }

  private static int namesToFlagsStrict(Collection<String> names, boolean strict) throws UnknownPermissionException {
    int result = 0;
    if (names != null) {
      for (String name : names) {
        if (!name.isEmpty()) {
          Integer value = valueByName.get(name);
          // When strict is false this behaves exactly like namesToFlags.
          if (value == null) {
            if (strict) {
              throw new UnknownPermissionException(name);
            } else {
              continue;
            }
          }
          result |= value;
        }
      }
    }
    return result;
  }

  private static Set<String> flagsToNames(int flags) {
    Set<String> set = new HashSet<>();
    for (Map.Entry<Integer, String> entry : nameByValue.entrySet()) {
      // A name matches only if all of its bits are present: flags 2052 yield ALLOW_PRINTING and
      // ALLOW_DEGRADED_PRINTING, while flags 4 yield only the latter.
      if ((entry.getKey() & flags) == entry.getKey()) {
        set.add(entry.getValue());
      }
    }
    return set;
  }

  public int getFlags() {
    return this.flags;
  }

  public Set<String> getNames() {
    return flagsToNames(this.flags);
  }

  public boolean intersects(PdfPermissions other) {
    // True when the two share at least one bit, not only when one contains the other.
    return (other.flags & flags) != 0;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final PdfPermissions other = (PdfPermissions) obj;
    return this.flags == other.flags;
  }

  @Override
  public int hashCode() {
    int hash = 7;
    hash = 37 * hash + flags;
    return hash;
  }

  /**
   * Goes through names, so bits without a name are dropped; for example, flags 2068 without
   * ALLOW_COPY leave the two printing names, which give 2052.
   */
  public PdfPermissions withoutNames(Collection<String> names) {
    Set<String> set = getNames();
    set.removeAll(names);
    return PdfPermissions.fromNames(set);
  }

  @Override
  public String toString() {
    return "Permissions(" + flags + ")" + getNames();
  }
}
