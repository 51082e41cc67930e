// Stand-in for the support library's default RecyclerView item animator.
package android.mini.support.v7.widget;

public class g extends am {
}
