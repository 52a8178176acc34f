/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.security.crypto;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;

/** The lowest TLS protocol version a connection accepts. */
@NiagaraEnum(range = { @Range("tlsv1"), @Range("tlsv1_1"), @Range("tlsv1_2"), @Range("tlsv1_3") })
public final class BSslTlsEnum extends BFrozenEnum {
  public static final BSslTlsEnum tlsv1 = new BSslTlsEnum(0);
  public static final BSslTlsEnum tlsv1_1 = new BSslTlsEnum(1);
  public static final BSslTlsEnum tlsv1_2 = new BSslTlsEnum(2);
  public static final BSslTlsEnum tlsv1_3 = new BSslTlsEnum(3);
  public static final BSslTlsEnum DEFAULT = tlsv1_2;

  private BSslTlsEnum(int ordinal) { super(ordinal); }

  /** The JDK protocol name of a tag, like TLSv1.2 for tlsv1_2. */
  public static String protocolName(String tag) {
    return tag.replace("tlsv", "TLSv").replace('_', '.');
  }
}
