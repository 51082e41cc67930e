/*
 * Exercises the uc-list component on pages rendered from JSON under Robolectric. Most tests build
 * a 300 px list of ten 100 px cells with list() and reach its inner recycler through recycler().
 * They then drive scrolling, touches, attributes or theme changes. Each test checks either the
 * recycler's state or the events the page fixture recorded for a ref.
 */
package com.uc.weex.internal.impl.component.list;

import static com.uc.weex.internal.impl.component.PageFixture.component;
import static com.uc.weex.internal.impl.component.PageFixture.events;
import static com.uc.weex.internal.impl.component.PageFixture.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.mini.support.v7.widget.g;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.ui.component.r;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.uc.weex.InitConfig;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.WeexPageImpl;
import com.uc.weex.internal.impl.component.PageFixture;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListComponentTest {
    /**
     * Holds the page last rendered, so events() can read the recorded events after list() has
     * returned only the component.
     */
    WeexPageImpl page;

    /** A uc-list "L" 300 px high with the given attr, events and cells "0".."9" 100 px high each. */
    ListComponent list(String attr, String events) throws Exception {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // The cells are joined with commas and no leading comma. Ten 100 px cells give 1000 px
            // of content under a 300 px viewport, so the list can scroll 700 px.
            cells.append(i == 0 ? "" : ",").append("{\"type\":\"uc-div\",\"style\":{\"height\":100}}");
        }
        // The attr and events arguments are spliced in as raw JSON fragments, so callers pass
        // quoted pairs such as "hasAnimation":true, or quoted event names.
        page = render(new InitConfig(), "{\"type\":\"uc-list\",\"ref\":\"L\",\"style\":{\"height\":300},\"attr\":{" + attr
                + "},\"event\":[" + events + "],\"children\":[" + cells + "]}");
        return (ListComponent) component(page, "L");
    }

    static ListRecyclerView recycler(r list) {
        // Reaches the recycler two levels down from the component's view. The tests read its
        // animator, layer type, children and over-scroll mode from it.
        return (ListRecyclerView) ((BounceRecyclerView) list.ys).EF;
    }

    @Test
    public void scrollReportsFirstVisibleItemAndSizesOnceThrottlePasses() throws Exception {
        ListRecyclerView rv = recycler(list("", "\"scroll\""));
        // A 4 px move alone records no scroll event.
        rv.scrollBy(0, 4);
        assertEquals(0, events(page, "L", "scroll").size());
        // The further 146 px brings the total to 150 px, and that does record one.
        rv.scrollBy(0, 146);
        List<String> scrolls = events(page, "L", "scroll");
        assertEquals(1, scrolls.size());
        JSONObject e = new JSONObject(scrolls.get(0));
        assertEquals(0, e.getInt("offsetX"));
        // The offset is 100, not 150. At 150 px cell 0 (0..100) is out of view, and the first
        // visible cell, cell 1, starts at 100.
        assertEquals(100, e.getDouble("offsetY"), 0.01);
        // Ten cells of 100 px each; both widths match the 320 px the list measured.
        assertEquals(1000, e.getDouble("contentHeight"), 0.01);
        assertEquals(320, e.getDouble("contentWidth"), 0.01);
        assertEquals(320, e.getDouble("measuredWidth"), 0.01);
        assertEquals(300, e.getDouble("measuredHeight"), 0.01);
    }

    @Test
    public void fingerDownFiresTouchStartUnderTheCamelCaseName() throws Exception {
        ListComponent list = list("", "\"touchstart\",\"touchStart\"");
        // Only a down event, at 10,10, is dispatched to the component's view.
        list.ys.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Both spellings are registered, yet the event is recorded once, under touchStart, with a
        // null payload.
        assertEquals(Arrays.asList("null"), events(page, "L", "touchStart"));
        assertEquals(0, events(page, "L", "touchstart").size());
    }

    @Test
    public void hasAnimationSetsAndClearsTheItemAnimator() throws Exception {
        ListComponent list = list("\"hasAnimation\":true", "");
        // Setting the attribute at render time installs the default item animator in iH; turning
        // it off afterwards leaves no animator.
        assertTrue(recycler(list).iH instanceof g);
        list.setHasAnimation(false);
        assertNull(recycler(list).iH);
    }

    @Test
    public void scrollToBottomShowsTheLastItemAtTheBottom() throws Exception {
        ListComponent list = list("", "");
        list.scrollToBottom();
        ListRecyclerView rv = recycler(list);
        // The recycler attaches only the items in view, in item order, so its last child is the
        // lowest visible item.
        View last = rv.getChildAt(rv.getChildCount() - 1);
        // Position 9 is the last of the ten cells. With 1000 px of content in a 300 px list the
        // offset ends at 700, which puts cell 9's bottom at 1000 − 700 = 300, the list's height.
        assertEquals(9, rv.E(last).bx());
        assertEquals(rv.getHeight(), last.getBottom());
    }

    @Test
    public void pageBundleCellsAppendAndChildrenAfterATailLandOneSlotEarlier() throws Exception {
        // The list's children are, in this order, a tail, a cell listening for append, and a plain
        // div; no style is given.
        page = render(new InitConfig(), "{\"type\":\"uc-list\",\"ref\":\"L\",\"children\":[{\"type\":\"tail\",\"ref\":\"a\"},"
                + "{\"type\":\"cell\",\"ref\":\"x\",\"event\":[\"append\"]},{\"type\":\"uc-div\",\"ref\":\"y\"}]}");
        List<String> refs = new ArrayList<>();
        for (r child : ((ListComponent) component(page, "L")).wm) {
            refs.add(child.getRef());
        }
        // The tail moves to the end. The two children written after it come first, each landing
        // one slot before where it was written.
        assertEquals(Arrays.asList("x", "y", "a"), refs);
        // Adding the cell fires its append event once, with a null payload.
        assertEquals(Arrays.asList("null"), events(page, "x", "append"));
    }

    @Test
    public void listFollowsThePageThemeUntilDetached() throws Exception {
        PageFixture.theme = 1;
        ListRecyclerView rv = recycler(list("", ""));
        // Theme 1 is set before the list is built, and the recycler starts with a hardware layer.
        assertEquals(View.LAYER_TYPE_HARDWARE, rv.getLayerType());
        PageFixture.theme = 0;
        page.onSettingChanged("Theme");
        // After a Theme setting change with theme 0, the layer type is none.
        assertEquals(View.LAYER_TYPE_NONE, rv.getLayerType());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(page.getRootView());
        // Idling the main looper lets the attach run before the root is removed again, so the list
        // has been attached and then detached.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) page.getRootView().getParent()).removeView(page.getRootView());
        PageFixture.theme = 1;
        page.onSettingChanged("Theme");
        // Once detached the list no longer follows the theme: theme 1 leaves the layer type at
        // none.
        assertEquals(View.LAYER_TYPE_NONE, rv.getLayerType());
    }

    @Test
    public void managerGivesTheItemViewOfAListChild() throws Exception {
        ListRecyclerView rv = recycler(list("", ""));
        View cell = page.getViewByRef("3");
        // For a view that is an item of the recycler, the manager gives back that same view.
        assertSame(cell, WeexManagerImpl.getInstance().getChildViewHolderItemView(rv, cell));
        // The recycler itself is not an item, so the answer is null.
        assertNull(WeexManagerImpl.getInstance().getChildViewHolderItemView(rv, rv));
    }

    @Test
    public void listUnderPull2RefreshKeepsItsHeightAndDoesNotBounce() throws Exception {
        page = render(new InitConfig(), "{\"type\":\"uc-div\",\"children\":[{\"type\":\"uc-pull2refresh\",\"children\":"
                + "[{\"type\":\"uc-list\",\"ref\":\"P\",\"style\":{\"height\":600}}]},{\"type\":\"uc-list\",\"ref\":\"Q\",\"style\":{\"height\":600}}]}");
        r inside = (r) component(page, "P"), outside = (r) component(page, "Q");
        // Inside a pull-to-refresh the list keeps its 600 px style height.
        assertEquals(600, inside.ys.getLayoutParams().height);
        // Outside one, the same 600 px list gets the screen's height in pixels as its layout
        // height.
        assertEquals(inside.ys.getResources().getDisplayMetrics().heightPixels, outside.ys.getLayoutParams().height);
        // Only the list outside the pull-to-refresh may over-scroll.
        assertEquals(View.OVER_SCROLL_NEVER, recycler(inside).getOverScrollMode());
        assertEquals(View.OVER_SCROLL_ALWAYS, recycler(outside).getOverScrollMode());
    }
}
