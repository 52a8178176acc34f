/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.control.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;

/** The input of a writable point that gives its output: a priority level 1 to 16, or fallback (17). */
@NiagaraEnum(range = { @Range("none"), @Range("level_1"), @Range("level_2"), @Range("level_3"), @Range("level_4"),
    @Range("level_5"), @Range("level_6"), @Range("level_7"), @Range("level_8"), @Range("level_9"),
    @Range("level_10"), @Range("level_11"), @Range("level_12"), @Range("level_13"), @Range("level_14"),
    @Range("level_15"), @Range("level_16"), @Range("fallback") })
public final class BPriorityLevel extends BFrozenEnum {
  public static final BPriorityLevel none = new BPriorityLevel(0);
  public static final BPriorityLevel level_1 = new BPriorityLevel(1);
  public static final BPriorityLevel level_2 = new BPriorityLevel(2);
  public static final BPriorityLevel level_3 = new BPriorityLevel(3);
  public static final BPriorityLevel level_4 = new BPriorityLevel(4);
  public static final BPriorityLevel level_5 = new BPriorityLevel(5);
  public static final BPriorityLevel level_6 = new BPriorityLevel(6);
  public static final BPriorityLevel level_7 = new BPriorityLevel(7);
  public static final BPriorityLevel level_8 = new BPriorityLevel(8);
  public static final BPriorityLevel level_9 = new BPriorityLevel(9);
  public static final BPriorityLevel level_10 = new BPriorityLevel(10);
  public static final BPriorityLevel level_11 = new BPriorityLevel(11);
  public static final BPriorityLevel level_12 = new BPriorityLevel(12);
  public static final BPriorityLevel level_13 = new BPriorityLevel(13);
  public static final BPriorityLevel level_14 = new BPriorityLevel(14);
  public static final BPriorityLevel level_15 = new BPriorityLevel(15);
  public static final BPriorityLevel level_16 = new BPriorityLevel(16);
  public static final BPriorityLevel fallback = new BPriorityLevel(17);

  private BPriorityLevel(int ordinal) { super(ordinal); }

  public static BPriorityLevel make(int ordinal) { return (BPriorityLevel) none.getRange().get(ordinal, false); }
}
