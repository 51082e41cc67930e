// Stand-in for the support library's RecyclerView: a ViewGroup showing its item views down the
// list at the tops their layout params give (the renderer's layout), with only the items in view
// attached as children (the first visible one first), scrolling that tells the scroll listeners,
// a drag under the finger, and a holder per item.
package android.mini.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    /** The item animator, null for none. */
    public am iH;
    final List<be> items = new ArrayList<>();
    private final List<at> listeners = new ArrayList<>();
    private int offset, content, state;
    private float lastTouch;

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The holder of child, an item view of this list; null for another view. */
    public be E(View child) {
        for (be holder : items) {
            if (holder.kl == child) {
                return holder;
            }
        }
        return null;
    }

    public void a(at listener) {
        listeners.add(listener);
    }

    public void a(am animator) {
        iH = animator;
    }

    /** Stand-in internal: shows view as the item at position. */
    public void addItem(View view, int position) {
        LayoutParams p = view.getLayoutParams();
        if (!(p instanceof MarginLayoutParams)) {
            view.setLayoutParams(p == null ? new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    : new MarginLayoutParams(p));
        }
        items.add(position, new be(view, this));
        requestLayout();
    }

    /** Scrolls so that the item at position starts at the top, as far as the content allows. */
    public void C(int position) {
        if (position >= 0 && position < items.size()) {
            scrollBy(0, top(items.get(position).kl) - offset);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        int moved = Math.max(0, Math.min(offset + y, content - getHeight())) - offset;
        if (moved != 0) {
            offset += moved;
            placeItems();
            for (at listener : new ArrayList<>(listeners)) {
                listener.b(this, 0, moved);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setState(1);
                scrollBy(0, Math.round(lastTouch - event.getY()));
                lastTouch = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(0);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (at listener : new ArrayList<>(listeners)) {
                listener.d(this, newState);
            }
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = 0;
        content = 0;
        for (be holder : items) {
            View v = holder.kl;
            MarginLayoutParams p = params(v);
            v.measure(getChildMeasureSpec(widthSpec, p.leftMargin + p.rightMargin, p.width), p.height >= 0
                    ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, p.leftMargin + v.getMeasuredWidth() + p.rightMargin);
            content = Math.max(content, top(v) + v.getMeasuredHeight() + p.bottomMargin);
        }
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(content, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        offset = Math.max(0, Math.min(offset, content - getHeight()));
        placeItems();
    }

    /** Attaches the items in view (in item order) and detaches the others. */
    private void placeItems() {
        int index = 0;
        for (be holder : items) {
            View v = holder.kl;
            int top = top(v) - offset;
            if (top >= getHeight() || top + v.getMeasuredHeight() <= 0) {
                if (v.getParent() == this) {
                    removeViewInLayout(v);
                }
                continue;
            }
            if (v.getParent() != this) {
                addViewInLayout(v, index, v.getLayoutParams(), true);
            }
            int left = params(v).leftMargin;
            v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            index++;
        }
    }

    private static int top(View v) {
        return params(v).topMargin;
    }

    private static MarginLayoutParams params(View v) {
        return (MarginLayoutParams) v.getLayoutParams();
    }
}
