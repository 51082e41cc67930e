// Stand-in for the support library's RecyclerView view holder: an item view and its position.
package android.mini.support.v7.widget;

import android.view.View;

public class be {
    /** The item view. */
    public final View kl;
    private final RecyclerView owner;

    be(View itemView, RecyclerView owner) {
        this.kl = itemView;
        this.owner = owner;
    }

    /** The item's position in its list, -1 once it is gone. */
    public int bx() {
        return owner.items.indexOf(this);
    }
}
