/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.naming.BOrd;
import javax.baja.util.BIRestrictedComponent;

/** A complex with a handle, dynamic slots, links, actions and the station lifecycle. */
public class BComponent extends BComplex {
  private volatile String handle;
  private volatile boolean running;
  final List<BLink> outLinks = new CopyOnWriteArrayList<>();

  public Object getHandle() { return handle; }
  public boolean isRunning() { return running; }
  public BOrd getSlotPathOrd() { return BOrd.make(getSlotPath().toString()); }
  public BOrd getOrdInHost() { return getSlotPathOrd(); }
  public BIcon getIcon() { return BIcon.std("object.png"); }

  // Lifecycle callbacks ---------------------------------------------------------------------

  public void started() throws Exception { }
  public void stopped() throws Exception { }
  public void atSteadyState() throws Exception { }
  public void changed(Property property, Context cx) { }
  public void added(Property property, Context cx) { }
  public void removed(Property property, BValue oldValue, Context cx) { }
  public boolean isParentLegal(BComponent parent) { return true; }

  // Dynamic slots ---------------------------------------------------------------------------

  public Property add(String name, BValue value) { return add(name, value, 0, null); }
  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null); }

  /** Adds a dynamic property; a name ending in '?' takes the next free number. */
  public Property add(String name, BValue value, int flags, Context cx) {
    if (value instanceof BComponent) {
      BComponent child = (BComponent) value;
      if (!child.isParentLegal(this)) {
        throw new IllegalChildException("baja", "IllegalChild", new Object[] { getType(), child.getType() });
      }
      if (child instanceof BIRestrictedComponent) {
        ((BIRestrictedComponent) child).checkParentForRestrictedComponent(this, cx);
      }
    }
    Property p = addEntry(name, value, flags);
    if (value instanceof BLink) ((BLink) value).activate(this);
    if (running) {
      Station.start(value);
      added(p, cx);
    }
    return p;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property p) { remove(p, null); }
  public void remove(BComplex child) { remove(child.getPropertyInParent(), null); }

  public void remove(Property p, Context cx) {
    if (p == null) return;
    BValue old = removeEntry(p);
    if (old == null) return;
    if (old instanceof BLink) ((BLink) old).deactivate();
    if (running) {
      Station.stop(old);
      removed(p, old, cx);
    }
  }

  /** Removes every dynamic property; frozen ones stay. */
  public void removeAll() {
    for (Property p : getDynamicPropertiesArray()) remove(p, null);
  }

  public BLink[] getLinks(Slot slot) {
    List<BLink> links = new ArrayList<>();
    for (BLink link : getChildren(BLink.class)) {
      if (slot != null && link.getTargetSlotName().equals(slot.getName())) links.add(link);
    }
    return links.toArray(new BLink[0]);
  }

  // Changes ---------------------------------------------------------------------------------

  @Override
  void valueReplaced(BValue old, BValue v) {
    if (running) {
      Station.stop(old);
      Station.start(v);
    }
  }

  @Override
  void fireChanged(Property p, Context cx) {
    if (running) changed(p, cx);
    for (BLink link : outLinks) {
      if (link.getSourceSlotName().equals(p.getName())) link.propagate();
    }
  }

  // Actions ---------------------------------------------------------------------------------

  /** Calls the public do&lt;Action&gt; method, with the argument where the action has a parameter. */
  public BValue invoke(Action action, BValue arg, Context cx) {
    String n = action.getName();
    String m = "do" + Character.toUpperCase(n.charAt(0)) + n.substring(1);
    for (Method method : getClass().getMethods()) {
      if (!method.getName().equals(m) || method.getParameterCount() > 1) continue;
      try {
        Object r;
        if (method.getParameterCount() == 1) {
          BValue a = arg != null ? arg : action.getParameterDefault() == null ? null : action.getParameterDefault().newCopy();
          r = method.invoke(this, a);
        } else {
          r = method.invoke(this);
        }
        return r instanceof BValue ? (BValue) r : null;
      } catch (InvocationTargetException e) {
        Throwable t = e.getCause();
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        if (t instanceof Error) throw (Error) t;
        throw new RuntimeException(t);
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalArgumentException("No method " + m + " on " + getType());
  }

  // Station runtime -------------------------------------------------------------------------

  void mount() {
    if (handle == null) handle = Station.nextHandle();
  }

  void setRunning(boolean running) {
    this.running = running;
  }
}
