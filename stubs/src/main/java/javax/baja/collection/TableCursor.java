/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.collection;

import java.util.stream.Stream;

/** Reads a table row by row. */
public interface TableCursor<T> extends AutoCloseable {
  boolean next();
  T get();
  Stream<T> stream();
  void close();
}
