/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;

/** A component that checks the parent it is added to, throwing to refuse it. */
public interface BIRestrictedComponent extends javax.baja.sys.BIObject {
  /** Accepts any parent unless the component says otherwise. */
  default void checkParentForRestrictedComponent(BComponent parent, Context cx) { }
}
