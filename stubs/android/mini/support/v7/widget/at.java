// Stand-in for the support library's RecyclerView scroll listener.
package android.mini.support.v7.widget;

public abstract class at {
    /** The list scrolled by dx, dy px. */
    public void b(RecyclerView view, int dx, int dy) {
    }

    /** The list's scroll state changed: 0 idle, 1 dragged. */
    public void d(RecyclerView view, int newState) {
    }
}
