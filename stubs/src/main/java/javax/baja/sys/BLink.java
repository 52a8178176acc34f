/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import javax.baja.status.BStatusValue;

/**
 * A link held as a dynamic property on its target: while active, a change of the source slot is
 * copied into the target slot (a status value's inner value where the target holds no status value).
 */
public class BLink extends BStruct {
  public static final Type TYPE = Sys.loadType(BLink.class);

  private BComponent source;
  private String sourceSlot;
  private String targetSlot;
  private volatile BComponent target;

  public BLink() { }

  public BLink(BComponent source, String sourceSlot, String targetSlot) {
    this.source = source;
    this.sourceSlot = sourceSlot;
    this.targetSlot = targetSlot;
  }

  public Type getType() { return TYPE; }
  public BComponent getSourceComponent() { return source; }
  public String getSourceSlotName() { return sourceSlot; }
  public String getTargetSlotName() { return targetSlot; }

  void activate(BComponent target) {
    this.target = target;
    source.outLinks.add(this);
    propagate();
  }

  void deactivate() {
    source.outLinks.remove(this);
    target = null;
  }

  void propagate() {
    BComponent t = target;
    if (t == null) return;
    BValue v = source.get(sourceSlot);
    Property p = t.getProperty(targetSlot);
    if (v instanceof BStatusValue && !(t.get(p) instanceof BStatusValue)) v = ((BStatusValue) v).getValueValue();
    if (v != null) t.set(p, v.newCopy(), null);
  }

  public BValue newCopy() { return new BLink(source, sourceSlot, targetSlot); }
}
