// Stand-in for the support library's RecyclerView item animator: the list keeps it in iH (the
// plain stand-in list does not animate its items).
package android.mini.support.v7.widget;

public abstract class am {
}
