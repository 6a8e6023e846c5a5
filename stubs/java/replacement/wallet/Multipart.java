// Stand-in for the wallet back end that the app talks to and that can't be had: reads one part of a
// multipart/form-data upload (the app's POST ipfs/file) for the replacement server.
package replacement.wallet;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

final class Multipart {
  static final class Part {
    final String filename, type;
    final byte[] content;

    Part(String filename, String type, byte[] content) { this.filename = filename; this.type = type; this.content = content; }
  }

  /** The part named name, or null. */
  static Part file(String contentType, byte[] body, String name) {
    if (contentType == null || !contentType.contains("boundary=")) return null;
    String b = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
    byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
    int at = indexOf(body, delim, 0);
    while (at >= 0) {
      int start = at + delim.length + 2, next = indexOf(body, delim, start);
      if (next < 0 || start >= body.length) return null;
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headEnd < 0 || headEnd > next) return null;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      if (head.contains("name=\"" + name + "\"")) {
        String type = "application/octet-stream", filename = null;
        for (String line : head.split("\r\n")) {
          if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) type = line.substring(13).trim();
          int f = line.indexOf("filename=\"");
          if (f >= 0) filename = line.substring(f + 10, line.indexOf('"', f + 10));
        }
        if ((type.equals("application/octet-stream") || type.startsWith("multipart/")) && filename != null && filename.toLowerCase(Locale.ROOT).endsWith(".pdf")) type = "application/pdf";
        return new Part(filename, type, Arrays.copyOfRange(body, headEnd + 4, next - 2));
      }
      at = next;
    }
    return null;
  }

  private static int indexOf(byte[] a, byte[] x, int from) {
    outer:
    for (int i = Math.max(0, from); i <= a.length - x.length; i++) {
      for (int j = 0; j < x.length; j++) if (a[i + j] != x[j]) continue outer;
      return i;
    }
    return -1;
  }
}
