/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;

@NiagaraEnum(range = { @Range("january"), @Range("february"), @Range("march"), @Range("april"), @Range("may"),
    @Range("june"), @Range("july"), @Range("august"), @Range("september"), @Range("october"),
    @Range("november"), @Range("december") })
public final class BMonth extends BFrozenEnum {
  public static final BMonth january = new BMonth(0);
  public static final BMonth february = new BMonth(1);
  public static final BMonth march = new BMonth(2);
  public static final BMonth april = new BMonth(3);
  public static final BMonth may = new BMonth(4);
  public static final BMonth june = new BMonth(5);
  public static final BMonth july = new BMonth(6);
  public static final BMonth august = new BMonth(7);
  public static final BMonth september = new BMonth(8);
  public static final BMonth october = new BMonth(9);
  public static final BMonth november = new BMonth(10);
  public static final BMonth december = new BMonth(11);

  private BMonth(int ordinal) { super(ordinal); }

  public static BMonth make(int ordinal) { return (BMonth) january.getRange().get(ordinal, false); }
}
