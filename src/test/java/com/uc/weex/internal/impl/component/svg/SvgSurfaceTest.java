/*
 * Renders uc-surface pages of 200×200 px with Robolectric's native graphics and checks pixels of
 * the bitmap the surface hands its view; it also checks the transform matrices SvgUtils builds.
 * init() starts the shared manager before each test, and render() creates a page and waits for its
 * root view. drawn() steps the main looper and the shadow clock until a new bitmap appears, and
 * assertPixels compares colours at chosen points. Each wait has a bound and ends in an assertion
 * instead of hanging.
 */
package com.uc.weex.internal.impl.component.svg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.uc.weex.InitConfig;
import com.uc.weex.PageConfig;
import com.uc.weex.internal.impl.WeexManagerImpl;
import com.uc.weex.internal.impl.WeexPageImpl;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SvgSurfaceTest {
	/**
	 * ARGB colours as getPixel returns them. NONE is a fully transparent pixel, where nothing was
	 * drawn.
	 */
	private static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, NONE = 0;

	@Before
	public void init() throws Exception {
		InitConfig config = new InitConfig();
		config.usedDPUnit = true; // one page unit is one pixel at the default density
		AtomicReference<Boolean> done = new AtomicReference<>();
		// The manager reports completion through the callback, so done stays null until init
		// finishes.
		WeexManagerImpl.getInstance().init(RuntimeEnvironment.getApplication(), config, done::set);
		// Waits at most 500 steps, 10 s of shadow clock.
		for (int i = 0; i < 500 && done.get() == null; i++) {
			step();
		}
		assertNotNull(done.get());
	}

	/**
	 * Moves the shadow clock by 20 ms so delayed main-thread work comes due, then runs what is
	 * queued on the main looper. It then sleeps 5 ms of real time so other threads can make
	 * progress.
	 */
	private static void step() throws InterruptedException {
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}

	private static WeexPageImpl render(String children) throws Exception {
		AtomicReference<View> root = new AtomicReference<>();
		// The page is a 200×200 surface whose children are the given comma-joined JSON nodes.
		WeexPageImpl page = (WeexPageImpl) WeexManagerImpl.getInstance().createApp().createPage(
				RuntimeEnvironment.getApplication(),
				"{\"type\":\"uc-surface\",\"attr\":{\"width\":200,\"height\":200},\"children\":[" + children + "]}",
				root::set, new PageConfig());
		// Up to 200 rounds of a 5 ms sleep and a looper idle, waiting for the root-view callback.
		for (int i = 0; i < 200 && root.get() == null; i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(root.get());
		return page;
	}

	private static BitmapComponent surface(WeexPageImpl page) {
		// The instance's pV is where component lookup by ref starts, so here it is the root
		// uc-surface.
		return (BitmapComponent) page.wxInstance.pV;
	}

	/** Waits for the surface to hand its view a bitmap other than previous. */
	private static Bitmap drawn(WeexPageImpl page, Bitmap previous) throws Exception {
		BitmapView view = (BitmapView) surface(page).ys;
		// Compares by identity, so only a different bitmap object counts as a redraw; passing null
		// waits for the first one. Waits at most 300 steps, 6 s of clock.
		for (int i = 0; i < 300 && view.bitmap == previous; i++) {
			step();
		}
		assertTrue(view.bitmap != previous);
		return view.bitmap;
	}

	private static String node(String type, String attrs) {
		return "{\"type\":\"" + type + "\",\"attr\":{" + attrs + "}}";
	}

	/**
	 * xy holds x,y pairs. Colours are compared as hex strings, so a failure names the pixel and
	 * shows both colours readably.
	 */
	private static void assertPixels(Bitmap bitmap, int color, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals("pixel " + xy[i] + "," + xy[i + 1], Integer.toHexString(color),
					Integer.toHexString(bitmap.getPixel(xy[i], xy[i + 1])));
		}
	}

	@Test
	public void eachShapeDrawsWhereItsPropertiesPutItInItsFillAndStroke() throws Exception {
		Bitmap b = drawn(render(String.join(",",
				node("uc-rect", "\"x\":10,\"y\":10,\"width\":40,\"height\":30,\"rx\":10,\"fill\":\"#ff0000\""),
				node("uc-polygon", "\"points\":\"60,10 100,10 60,50\",\"fill\":\"#00ff00\""),
				node("uc-polyline", "\"points\":\"110, 10, 150, 10\",\"fill\":\"none\",\"stroke\":\"blue\",\"stroke-width\":6"),
				node("uc-circle", "\"cx\":30,\"cy\":80,\"r\":20,\"fill\":\"#0f0\",\"stroke\":\"#f00\",\"stroke-width\":4"),
				node("uc-ellipse", "\"cx\":90,\"cy\":80,\"rx\":30,\"ry\":10,\"fill\":\"#0000ff\""),
				node("uc-line", "\"x1\":130,\"y1\":60,\"x2\":190,\"y2\":60,\"stroke\":\"#ff0000\",\"stroke-width\":4"),
				node("uc-shape", "\"d\":\"M50 120 H90 V160 Z\",\"fill\":\"#00ff00\""),
				node("uc-rectangle", "\"x\":100,\"y\":110,\"width\":20,\"height\":20,\"fill\":\"#0000ff\",\"opacity\":0.5"),
				node("uc-rect", "\"x\":150,\"y\":110,\"width\":40,\"height\":20,\"fill\":\"#fff\""),
				node("uc-rect", "\"x\":150,\"y\":110,\"width\":40,\"height\":20,\"fill\":\"#80FF0000\""),
				"{\"type\":\"uc-group\",\"attr\":{\"transform\":\"translate(10,120)\",\"fill\":\"#ff0000\"},\"children\":["
						+ node("uc-rect", "\"width\":20,\"height\":20") + "]}",
				node("uc-svgtext", "\"x\":130,\"y\":190,\"value\":\"HH\",\"font-size\":40,\"fill\":\"#0000ff\""))), null);
		// The rect covers 10..50 × 10..40 with rx 10, and its middle and right edge are red. 11,11
		// falls in the part the rounded corner cuts off, and 9,25 is left of the rect.
		assertPixels(b, RED, 30, 25, 49, 25);
		assertPixels(b, NONE, 11, 11, 9, 25);
		// 65,15 is inside the triangle 60,10 100,10 60,50, and 30,80 is the circle's centre. 95,45
		// lies past the hypotenuse.
		assertPixels(b, GREEN, 65, 15, 30, 80);
		assertPixels(b, NONE, 95, 45, 5, 80);
		// The polyline's points mix commas and spaces. Its 6 px stroke spans y 7..13, so 130,16
		// stays clear. The ellipse reaches 115,80 and 90,88 but not 90,93, since ry is 10.
		assertPixels(b, BLUE, 130, 10, 115, 80, 90, 88);
		assertPixels(b, NONE, 130, 16, 90, 93);
		// The circle's 4 px red stroke straddles its edge at y 60 and y 100. The line's 4 px
		// stroke covers y 58..62, not 65.
		assertPixels(b, RED, 30, 61, 30, 99, 160, 60);
		assertPixels(b, NONE, 160, 65);
		// M50 120 H90 V160 Z is the triangle 50,120 90,120 90,160. 85,125 is inside it, while
		// 55,155 lies beyond its diagonal.
		assertPixels(b, GREEN, 85, 125);
		assertPixels(b, NONE, 55, 155);
		// Opacity 0.5 halves the blue fill's alpha to 0x80 over an empty pixel.
		assertPixels(b, 0x800000FF, 110, 120);
		assertPixels(b, 0xFFFF7F7F, 170, 120); // a colour's own alpha: pink over white
		// The group's translate(10,120) moves the 20×20 rect to 10..30 × 120..140. The group's red
		// fill reaches the rect, which has no fill of its own.
		assertPixels(b, RED, 20, 130, 29, 139);
		assertPixels(b, NONE, 5, 125, 31, 141);
		// Counts blue pixels in the text's corner, x from 130 and y past 145, where no other
		// opaque blue shape reaches. More than 100 means the glyphs were drawn.
		int text = 0;
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				if (b.getPixel(x, y) == BLUE && y > 145 && x >= 130) {
					text++;
				}
			}
		}
		assertTrue("text pixels " + text, text > 100);
	}

	@Test
	public void pathCommandsAbsoluteRelativeAndArcsDrawTheirOutline() throws Exception {
		Bitmap b = drawn(render(String.join(",",
				node("uc-shape", "\"d\":\"m10 10 h20 v20 h-20 z m30 0 l20 0 l0 20 z M80,10 L120 10 V30 H80 Z\",\"fill\":\"#ff0000\""),
				node("uc-shape", "\"d\":\"M10 100 C10 60, 50 60, 50 100 Z M60 100 q20 -40 40 0 t40 0\",\"fill\":\"#00ff00\""),
				node("uc-shape", "\"d\":\"M150 100 c0-40 40-40 40 0 s-20 30 -40 0\",\"fill\":\"#00ff00\""),
				node("uc-shape", "\"d\":\"M40 190 a60 60 0 0 1 120 0 z\",\"fill\":\"#0000ff\""),
				node("uc-shape", "\"d\":\"M130 5 h10 M150 10 h20 v10 z m0 20 h20 v20 z\",\"fill\":\"#ff0000\""))), null);
		// a square at 10,10, a triangle from 40,10 (after z the point is back at 10,10), a rectangle
		assertPixels(b, RED, 20, 20, 55, 15, 100, 20);
		// 35,20 lies between the square and the triangle. 45,25 is below the triangle's diagonal
		// from 40,10 to 60,30, and 100,35 is below the rectangle.
		assertPixels(b, NONE, 35, 20, 45, 25, 100, 35);
		// after a z the point is back where the last M started, not where an earlier one did
		assertPixels(b, RED, 165, 35);
		// After the z the point is 150,10, so m0 20 starts the second triangle at 150,30 with
		// corners 170,30 and 170,50, which covers 165,35. Had it restarted from 130,5, the
		// triangle 130,25 150,25 150,45 would have covered 145,35.
		assertPixels(b, NONE, 145, 35);
		// cubic apexes at y 70, the quadratic's at 80; the smooth forms mirror the last control below
		assertPixels(b, GREEN, 30, 72, 80, 82, 120, 115, 170, 72, 170, 118);
		// Each check straddles an apex. The cubic with controls at y 60 peaks at 70, and q with
		// control 80,60 peaks at 80. t mirrors that control to 120,140 and dips to 120. s mirrors
		// 190,60 to 190,140, and its lower lobe reaches about y 126.
		assertPixels(b, NONE, 30, 67, 80, 77, 120, 124, 170, 67, 170, 127);
		// a half disc of radius 60 around 100,190, over the top
		assertPixels(b, BLUE, 100, 133, 100 + 41, 190 - 41, 100 - 41, 190 - 41);
		// 100,133 and 141,149 lie about 57 to 58 px from the centre, inside radius 60. 100,128 and
		// 144,146 lie about 62 px out and are clear.
		assertPixels(b, NONE, 100, 128, 100 + 44, 190 - 44);
	}

	@Test
	public void transformsApplyInTheOrderWritten() {
		// The six values read as x' = m0·x + m2·y + m4 and y' = m1·x + m3·y + m5. translate with
		// one argument moves x only.
		assertArrayEquals(new float[]{1, 0, 0, 1, 30, 0}, SvgUtils.getMatrixValues(0, 0, 1, 1, 0, 0, 0, "translate(30)"), 1e-5f);
		// The function name matches whatever its case, and a single scale argument scales both
		// axes.
		assertArrayEquals(new float[]{2, 0, 0, 2, 0, 0}, SvgUtils.getMatrixValues(0, 0, 1, 1, 0, 0, 0, "Scale(2)"), 1e-5f);
		// Turning 90° about 10,0 keeps that point fixed: 0·10 − 1·0 + 10 = 10 and 1·10 + 0·0 − 10
		// = 0.
		assertArrayEquals(new float[]{0, 1, -1, 0, 10, -10}, SvgUtils.getMatrixValues(0, 0, 1, 1, 0, 0, 0, "rotate(90, 10, 0)"), 1e-5f);
		// (10,5) scaled to (20,15), turned to (-15,20), moved to (35,70)
		float[] m = SvgUtils.getMatrixValues(0, 0, 1, 1, 0, 0, 0, "translate(50,50) rotate(90) scale(2,3)");
		assertEquals(35, m[0] * 10 + m[2] * 5 + m[4], 1e-4f);
		assertEquals(70, m[1] * 10 + m[3] * 5 + m[5], 1e-4f);
	}

	@Test
	public void changingAPropertyRedraws() throws Exception {
		WeexPageImpl page = render(String.join(",", node("uc-circle", "\"cx\":30,\"cy\":30,\"r\":20,\"fill\":\"#ff0000\""),
				"{\"type\":\"uc-group\",\"children\":[" + node("uc-rect", "\"x\":100,\"width\":20,\"height\":20") + "]}",
				node("uc-rect", "\"x\":10,\"y\":100,\"width\":20,\"height\":80,\"rx\":40,\"fill\":\"#ff0000\"")));
		// The first drawn bitmap shows the red circle centred at 30,30.
		Bitmap before = drawn(page, null);
		assertPixels(before, RED, 30, 30);
		SvgBase circle = (SvgBase) surface(page).ai(0);
		circle.b("cx", 150);
		circle.b("fill", "#0000ff");
		((SvgBase) surface(page).ai(1)).b("fill", "#00ff00");
		((SvgBase) surface(page).ai(2)).b("width", 80); // its corners, clamped while narrow, round out again
		// Waits for a bitmap other than before, so the changes alone must bring about a redraw.
		Bitmap after = drawn(page, before);
		assertPixels(after, NONE, 30, 30);
		assertPixels(after, BLUE, 150, 30);
		// The group's rect, at 100..120 × 0..20, now shows green.
		assertPixels(after, GREEN, 110, 10);
		// The third rect is expected to span 10..90 × 100..180 with corner radius 40. 50,110 is
		// inside it, while 22,102 is about 47 px from the corner centre 50,140 and stays clear.
		assertPixels(after, RED, 50, 110);
		assertPixels(after, NONE, 22, 102);
	}

	@Test
	public void malformedPathOrPointsIsIgnoredWithoutBreakingTheSurface() throws Exception {
		Bitmap b = drawn(render(String.join(",",
				node("uc-shape", "\"d\":\"10 10 60 10 60 60\",\"fill\":\"#00ff00\""),
				node("uc-shape", "\"d\":\"M10 10 H60 V60 Z 5 5\",\"fill\":\"#00ff00\""),
				node("uc-shape", "\"d\":\"M10 10 H60 V\",\"fill\":\"#00ff00\""),
				node("uc-polygon", "\"points\":\"10,10,60\",\"fill\":\"#00ff00\""),
				node("uc-rect", "\"x\":100,\"y\":100,\"width\":50,\"height\":50,\"fill\":\"#ff0000\""))), null);
		// The valid rect still draws after four malformed shapes: a path with no command letter,
		// one with stray numbers after Z, one ending in a bare V, and a polygon with an odd count
		// of coordinates.
		assertPixels(b, RED, 125, 125);
		// 50,20 and 55,15 lie inside the triangle M10 10 H60 V60 Z. Their being empty shows that
		// path is dropped whole, not cut off at the stray numbers.
		assertPixels(b, NONE, 50, 20, 55, 15);
	}

	@Test
	public void drawingStopsForAnInstanceWhosePageWasDestroyed() throws Exception {
		WeexPageImpl page = render(node("uc-rect", "\"width\":50,\"height\":50,\"fill\":\"#ff0000\""));
		BitmapView view = (BitmapView) surface(page).ys;
		// The page is destroyed as soon as its root view arrives, before any bitmap is waited for.
		page.onHostDestroy();
		// 40 steps, 800 ms of clock, give any pending draw time to land, and still the view must
		// hold no bitmap.
		for (int i = 0; i < 40; i++) {
			step();
		}
		assertNull(view.bitmap);
	}
}
