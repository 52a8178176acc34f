/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.baja.sys.BObject;

/** A table over a list of rows taken when it was made. */
public final class BListTable<T> extends BObject implements BITable<T> {
  private final List<T> rows;

  public BListTable(List<T> rows) { this.rows = new ArrayList<>(rows); }

  public TableCursor<T> cursor() {
    return new TableCursor<T>() {
      private int index = -1;

      public boolean next() { return ++index < rows.size(); }
      public T get() { return rows.get(index); }
      public Stream<T> stream() { return rows.subList(index + 1, rows.size()).stream(); }
      public void close() { index = rows.size(); }
    };
  }
}
