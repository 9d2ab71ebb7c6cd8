/*
 * Holds a spec's change history as a list of ISpecChange. The constructor parses a table by
 * finding each column through its header text, and toTable writes the list back with a fixed
 * header order. Changes added through addSpecChange, or through the live list from getSpecChanges,
 * appear in the next toTable.
 */
package research.ch.cern.unicos.utilities.specs;

import java.util.ArrayList;
import java.util.List;

import research.ch.cern.unicos.utilities.IProjectDocumentation;
import research.ch.cern.unicos.utilities.ISpecChange;

/** The change history sheet of a spec: columns Version, Date, User, Comments. */
class SpecDocumentation implements IProjectDocumentation {

  /** The sheet that holds the history. */
  static final String SHEET = "ProjectDocumentation";

  private static final List<String> HEADER = List.of("Version", "Date", "User", "Comments");

  private final List<ISpecChange> changes = new ArrayList<>();

  /** The history from its table (header row first), or empty for null. */
  SpecDocumentation(List<List<String>> table) {
    if (table == null || table.isEmpty()) {
      return;
    }
    List<String> header = table.get(0);
    for (List<String> row : table.subList(1, table.size())) {
      Change change = new Change();
      String[] v = new String[4];
      for (int i = 0; i < 4; i++) {
        // Columns are found by header text, so their order in the file does not matter. Example:
        // header [Date, Version] with row [d, 1] gives version 1, date d, and user and comments
        // "".
        int c = header.indexOf(HEADER.get(i));
        // A missing column or a row shorter than the header gives an empty string instead of an
        // index error.
        v[i] = c >= 0 && c < row.size() ? row.get(c) : "";
      }
      change.setVersion(v[0]);
      change.setDate(v[1]);
      change.setUser(v[2]);
      change.setComments(v[3]);
      changes.add(change);
    }
  }

  /** The history as a table, header row first. */
  List<List<String>> toTable() {
    List<List<String>> table = new ArrayList<>();
    // The header is always written in Version, Date, User, Comments order, so reading the table
    // back finds every column.
    table.add(HEADER);
    for (ISpecChange c : changes) {
      // text turns null into "", because List.of rejects null elements.
      table.add(List.of(text(c.getVersion()), text(c.getDate()), text(c.getUser()), text(c.getComments())));
    }
    return table;
  }

  private static String text(String s) {
    return s == null ? "" : s;
  }

  @Override
  public List<ISpecChange> getSpecChanges() {
    // The live list is returned, so a caller's additions or removals change what toTable writes.
    return changes;
  }

  @Override
  public void addSpecChange(ISpecChange change) {
    changes.add(change);
  }

  /** A change read from the file. */
  private static class Change implements ISpecChange {
    private String version;
    private String date;
    private String user;
    private String comments;

    @Override
    public String getVersion() {
      return version;
    }

    @Override
    public void setVersion(String version) {
      this.version = version;
    }

    @Override
    public String getDate() {
      return date;
    }

    @Override
    public void setDate(String date) {
      this.date = date;
    }

    @Override
    public String getUser() {
      return user;
    }

    @Override
    public void setUser(String user) {
      this.user = user;
    }

    @Override
    public String getComments() {
      return comments;
    }

    @Override
    public void setComments(String comments) {
      this.comments = comments;
    }
  }
}
