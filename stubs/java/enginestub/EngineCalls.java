// Stand-in for the native engine library "game" (stubs/engine/game.c): every native method of the
// project lands there and is recorded here, so that tests and the start commands can read what the
// engine received.
package enginestub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EngineCalls {
  /** One native call: "Class.method" and its arguments, primitives boxed. */
  public static final class Call {
    public final String name;
    public final Object[] args;

    Call(String name, Object[] args) { this.name = name; this.args = args; }

    @Override public String toString() { return name + Arrays.deepToString(args).replace('[', '(').replace(']', ')'); }
  }

  private static final List<Call> calls = new ArrayList<>();

  private EngineCalls() {}

  /** Called by game.c for every native call. */
  public static synchronized void record(String name, Object[] args) { calls.add(new Call(name, args)); }

  public static synchronized List<Call> all() { return new ArrayList<>(calls); }

  /** The latest call of that name, or null. */
  public static synchronized Call last(String name) {
    for (int i = calls.size() - 1; i >= 0; i--) if (calls.get(i).name.equals(name)) return calls.get(i);
    return null;
  }

  public static synchronized int count(String name) {
    int n = 0;
    for (Call c : calls) if (c.name.equals(name)) n++;
    return n;
  }

  public static synchronized void clear() { calls.clear(); }
}
