/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.status;

import javax.baja.sys.BSimple;

/** Status bits of a value or a component; ok has none set. */
public final class BStatus extends BSimple {
  public static final int FAULT = 2;

  public static final BStatus ok = new BStatus(0);
  public static final BStatus fault = new BStatus(FAULT);
  private final int bits;

  private BStatus(int bits) { this.bits = bits; }

  public static BStatus make(int bits) { return bits == 0 ? ok : bits == FAULT ? fault : new BStatus(bits); }

  public boolean isOk() { return bits == 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }

  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus) o).bits == bits; }
  public int hashCode() { return bits; }
  public String toString() { return bits == 0 ? "{ok}" : "{" + (isFault() ? "fault" : Integer.toHexString(bits)) + "}"; }
}
