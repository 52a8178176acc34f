package com.garmetec.openadr.opt;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BOptReason defines enum values used to make request and response for
 * opt in/out of energy events.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range("economic"),
    @Range("emergency"),
    @Range("mustRun"),
    @Range("notParticipating"),
    @Range("outageRunStatus"),
    @Range("overrideStatus"),
    @Range("participating"),
    @Range("x_schedule")
  },
  defaultValue = "economic"
)
public final class BOptReason extends BFrozenEnum
{

  ////////////////////////////////////////////////////////////////
  // Ordinal Constants
  ////////////////////////////////////////////////////////////////

  /**
   * Static ordinal value for ECONOMIC
   */
  public static final int ECONOMIC = 0;

  /**
   * Static ordinal value for EMERGENCY
   */
  public static final int EMERGENCY = 1;

  // Each ordinal is the position of its tag in the @Range list above. Reordering either side
  // breaks make(int) and the stored values.
  public static final int MUST_RUN = 2;

  public static final int NOT_PARTICIPATING = 3;

  public static final int OUTAGE_RUN_STATUS = 4;

  public static final int OVERRIDE_STATUS = 5;

  public static final int PARTICIPATING = 6;

  public static final int X_SCHEDULE = 7;


  /**
   * Static singleton instance for ECONOMIC
   */
  public static final BOptReason economic = new BOptReason(0);

  /**
   * Static singleton instance for EMERGENCY
   */
  public static final BOptReason emergency = new BOptReason(1);

  // Each constructor argument must equal the matching ordinal constant.
  public static final BOptReason mustRun = new BOptReason(2);

  public static final BOptReason notParticipating = new BOptReason(3);

  public static final BOptReason outageRunStatus = new BOptReason(4);

  public static final BOptReason overrideStatus = new BOptReason(5);

  public static final BOptReason participating = new BOptReason(6);

  public static final BOptReason x_schedule = new BOptReason(7);

  /**
   * We simply map this static make method up to the singleton
   * instance of the Range instance from one of our static
   * fields above.
   */
  public static BOptReason make(int ordinal)
  {
    // economic serves only to reach the enum's range, which every constant shares. The result is
    // one of the static instances, never a new object.
    return (BOptReason) economic.getRange().get(ordinal, false);
  }

  /**
   * We simply map this static make method up to the singleton
   * instance of the Range instance from one of our static
   * fields above.
   */
  public static BOptReason make(String tag)
  {
    // The tag must match a @Range name exactly, for example "mustRun" or "x_schedule".
    return (BOptReason) economic.getRange().get(tag);
  }

  /**
   * Private constructor - all instances can be referenced
   * using the static singletons.
   */
  private BOptReason(int ordinal) { super(ordinal); }

  /**
   * Return one of the Range static instances of
   * this enum which is the default value.
   */
  public static final BOptReason DEFAULT = BOptReason.economic;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  /**
   * Return Sys loaded static instance of Type.
   * This call is deferred until first access is made.
   */
  public static final Type TYPE = Sys.loadType(BOptReason.class);
}
