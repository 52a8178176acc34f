/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;

@NiagaraEnum(range = { @Range("sunday"), @Range("monday"), @Range("tuesday"), @Range("wednesday"),
    @Range("thursday"), @Range("friday"), @Range("saturday") })
public final class BWeekday extends BFrozenEnum {
  public static final BWeekday sunday = new BWeekday(0);
  public static final BWeekday monday = new BWeekday(1);
  public static final BWeekday tuesday = new BWeekday(2);
  public static final BWeekday wednesday = new BWeekday(3);
  public static final BWeekday thursday = new BWeekday(4);
  public static final BWeekday friday = new BWeekday(5);
  public static final BWeekday saturday = new BWeekday(6);

  private BWeekday(int ordinal) { super(ordinal); }

  public static BWeekday make(int ordinal) { return (BWeekday) sunday.getRange().get(ordinal, false); }
}
