/*
 * Callback that receives one text value and two separate byte blocks.
 */
package pdf.permissions;

 public interface OutputSink {
  void writeText(String cosStringValue);

  void writeFirstBlock(byte[] bytes);

  void writeSecondBlock(byte[] bytes);
}
