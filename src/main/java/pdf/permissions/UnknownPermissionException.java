/*
 * Checked exception that names a permission absent from the lookup table and quotes it in the
 * message.
 */
package pdf.permissions;

public class UnknownPermissionException extends Exception {
  private String name;

  public UnknownPermissionException(String name) {
    super("Unknown permission value: \"" + name + "\"");
    this.name = name;
  }
}
