/*
 * Checks how uc-rich-text turns an HTML value into spans, both on a rendered page and by calling
 * the converter directly. spans() flattens a Spanned into "kind start..end detail" strings, so one
 * list assertion covers each span's type, range and key value. convert() builds a converter for
 * the given HTML and length limit.
 */
package com.uc.weex.internal.impl.component.richtext;

import static com.uc.weex.internal.impl.component.PageFixture.render;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.widget.TextView;

import com.taobao.weex.c.at;
import com.uc.weex.InitConfig;
import com.uc.weex.internal.impl.WeexPageImpl;

import org.ccil.cowan.tagsoup.Parser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RichTextComponentTest {
    /** "kind start..end detail" for each span of text of the kinds the tests look at. */
    static List<String> spans(Spanned text) {
        List<String> out = new ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), Object.class)) {
            // The detail depends on the kind: style constant, size factor, colour as hex ARGB, URL
            // and element id joined by #, alignment, or image source and drawable width. Spans of
            // type at give their own text, and any other kind gets an empty detail.
            String detail = span instanceof StyleSpan ? "" + ((StyleSpan) span).getStyle()
                    : span instanceof RelativeSizeSpan ? "" + ((RelativeSizeSpan) span).getSizeChange()
                    : span instanceof ForegroundColorSpan ? Integer.toHexString(((ForegroundColorSpan) span).getForegroundColor())
                    : span instanceof HtmlToSpannedConverter.MyURLSpan ? ((HtmlToSpannedConverter.MyURLSpan) span).getURL() + "#" + ((HtmlToSpannedConverter.MyURLSpan) span).elementId
                    : span instanceof AlignmentSpan ? "" + ((AlignmentSpan) span).getAlignment()
                    : span instanceof ImageMarker ? ((ImageMarker) span).getSource() + " " + ((ImageMarker) span).getDrawable().getBounds().width()
                    : span instanceof at ? "" + span : "";
            // An AlignmentSpan shows up under the simple name Standard, its nested implementing
            // class.
            out.add(span.getClass().getSimpleName() + " " + text.getSpanStart(span) + ".." + text.getSpanEnd(span) + " " + detail);
        }
        return out;
    }

    static Spanned convert(String html, int maxLength) {
        // The length limit goes both to the constructor and to toSpanned. The tests pass -1 when
        // they want the whole text.
        return new HtmlToSpannedConverter(html, null, null, new Parser(), maxLength).toSpanned(maxLength);
    }

    @Test
    public void richTextShowsItsHtmlAsSpansCutAtItsMaxLength() throws Exception {
        List<String> images = new ArrayList<>();
        InitConfig config = new InitConfig();
        // Records each image URL the page asks to load instead of loading it.
        config.imageLoaderAdapter = (url, view, quality, strategy) -> images.add(url);
        WeexPageImpl page = render(config, "{\"type\":\"uc-div\",\"children\":[{\"type\":\"uc-rich-text\",\"ref\":\"t\",\"attr\":{\"value\":"
                + "\"<h1>T</h1><b>b</b><i>i</i><font color='Red'>r</font><font color='#00ff00'>g</font><a href='u' id='k'>l</a>"
                + "<div align='center'>c</div><img src='file:///p.png' width='10' height='10'>\"}},"
                + "{\"type\":\"uc-rich-text\",\"ref\":\"m\",\"attr\":{\"maxLength\":5,\"value\":\"hello <b>world</b>\"}}]}");
        Spanned text = (Spanned) ((TextView) page.getViewByRef("t")).getText();
        // Block tags add line breaks: two after the heading and one after the div. The image
        // becomes one object character, U+FFFC.
        assertEquals("T\n\nbirgl\nc\n\ufffc\n\n", text.toString());
        // The heading gets both a 1.5 size span and bold. The colour name Red resolves to
        // ffff0000, and the centred div's span covers c and its line break, 9..11.
        assertEquals(List.of("RelativeSizeSpan 0..1 1.5", "StyleSpan 0..1 " + Typeface.BOLD, "StyleSpan 3..4 " + Typeface.BOLD,
                "StyleSpan 4..5 " + Typeface.ITALIC, "ForegroundColorSpan 5..6 ffff0000", "ForegroundColorSpan 6..7 ff00ff00",
                "MyURLSpan 7..8 u#k", "Standard 9..11 " + Layout.Alignment.ALIGN_CENTER,
                "ImageMarker 11..12 file:///p.png 10"), spans(text));
        assertEquals(List.of("file:///p.png"), images);
        Spanned cut = (Spanned) ((TextView) page.getViewByRef("m")).getText();
        // The text is cut after five characters, hello, and ... is added. The bold world is
        // dropped along with its tag.
        assertEquals("hello...\n\n", cut.toString());
        // The cut text carries a single span over hello..., and no bold span.
        assertEquals(List.of("at 0..8 maxLength=5"), spans(cut));
    }

    @Test
    public void tagsAfterTheLengthCutAddNothing() {
        // Only abc survives a limit of 3. The tags after it add neither text nor line breaks, yet
        // the output still ends with two line breaks.
        assertEquals("abc...\n\n", convert("abc<b>d</b><i>e</i><font color='red'>f</font><h2>g</h2>", 3).toString());
        // A limit of 0 keeps no text and no ellipsis, leaving only the two closing line breaks.
        assertEquals("\n\n", convert("<h1>x</h1><u>y</u>", 0).toString());
        // A cut inside a centred div drops the rest of that div and the whole right-aligned div.
        assertEquals("abc...\n\n", convert("<div align='center'>abcdef</div><div align='right'>x</div>", 3).toString());
    }

    @Test
    public void tagsAddNothingWhileTheTagHandlerIgnores() {
        // With a third argument that always answers true, the bold tag yields no span at all.
        assertEquals(List.of(), spans(new HtmlToSpannedConverter("<b>a</b>", null, () -> true, new Parser(), -1).toSpanned(-1)));
    }

    @Test
    public void fontColoursByNameValueAndResource() {
        Spanned text = convert("<font color='NAVY'>a</font><font color='#123'>b</font><font color='none'>c</font>"
                + "<font color='@white'>d</font><font color='@nosuch'>e</font>", -1);
        List<String> spans = spans(text);
        // NAVY matches a colour name whatever its case, and #123 widens to ff112233. none and the
        // unknown @nosuch add nothing. @white becomes a TextAppearanceSpan rather than a plain
        // colour span.
        assertEquals(List.of("ForegroundColorSpan 0..1 ff000080", "ForegroundColorSpan 1..2 ff112233", "TextAppearanceSpan 3..4 "), spans);
        // That span's default text colour is opaque white.
        assertEquals(0xFFFFFFFF, ((TextAppearanceSpan) text.getSpans(3, 4, TextAppearanceSpan.class)[0]).getTextColor().getDefaultColor());
    }
}
