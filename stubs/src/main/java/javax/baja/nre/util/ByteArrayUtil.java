/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.nre.util;

public final class ByteArrayUtil {
  private ByteArrayUtil() { }

  /** The bytes as two-digit hex, joined by the separator. */
  public static String toHexString(byte[] bytes, String separator) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < bytes.length; i++) {
      if (i > 0) sb.append(separator);
      sb.append(String.format("%02X", bytes[i] & 0xff));
    }
    return sb.toString();
  }
}
