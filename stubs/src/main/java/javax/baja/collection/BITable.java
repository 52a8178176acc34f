/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.collection;

import javax.baja.sys.BIObject;

/** A table of rows, read through a cursor. */
public interface BITable<T> extends BIObject {
  TableCursor<T> cursor();
}
