/*
 * Converts an HTML fragment into a SpannableStringBuilder by acting as the SAX ContentHandler of
 * the given XMLReader. Opening tags add breaks and drop zero-width marker objects at the current
 * end of the text. The matching closing tag finds the last marker of that kind, removes it and, if
 * any text followed, sets the real style span over that range. characters() collapses whitespace
 * and enforces the optional length budget, ending cut text with three dots. toSpanned() is called
 * after construction to run the parse, trim paragraph spans and fix the trailing breaks.
 */
package com.uc.weex.internal.impl.component.richtext;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.taobao.weex.c.at;
import com.taobao.weex.utils.ab;
import com.taobao.weex.utils.am;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

final class HtmlToSpannedConverter implements ContentHandler {
    /**
     * Size factors for h1 to h6, indexed by HeadingMarker.level, which is 0 for h1.
     */
    private static final float[] HEADING_SCALES = new float[]{1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1.0f};
    /**
     * Looked up by the lower-cased color name before ab.aj is tried.
     */
    private static HashMap<String, Integer> NAMED_COLORS;
    /**
     * Set by each div start and read at each div end, so with nested divs the most recent opening
     * tag decides whether an alignment span is closed.
     */
    private boolean hasAlignment = false;
    private boolean hasMaxLength = false;
    private String html;
    private ImageGetter imageGetter;
    /**
     * Characters still allowed. It counts raw input characters, before whitespace collapsing, and
     * is read only when hasMaxLength is set.
     */
    private int remainingLength;
    private SpannableStringBuilder text;
    private TagHandler tagHandler;
    /**
     * Once set, the three dots have been written and remainingLength is zero, so later text is
     * dropped.
     */
    private boolean truncated = false;
    private XMLReader xmlReader;

    static {
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put("aqua", Integer.valueOf(65535));
        colors.put("black", Integer.valueOf(0));
        colors.put("blue", Integer.valueOf(255));
        colors.put("fuchsia", Integer.valueOf(16711935));
        colors.put("green", Integer.valueOf(32768));
        colors.put("grey", Integer.valueOf(8421504));
        colors.put("lime", Integer.valueOf(65280));
        colors.put("maroon", Integer.valueOf(8388608));
        colors.put("navy", Integer.valueOf(128));
        colors.put("olive", Integer.valueOf(8421376));
        colors.put("purple", Integer.valueOf(8388736));
        colors.put("red", Integer.valueOf(16711680));
        colors.put("silver", Integer.valueOf(12632256));
        colors.put("teal", Integer.valueOf(32896));
        colors.put("white", Integer.valueOf(16777215));
        colors.put("yellow", Integer.valueOf(16776960));
        NAMED_COLORS = colors;
    }

    /**
     * A maxLength of -1 means no limit; any other value, zero included, is a budget, and zero
     * drops all text and opening tags.
     */
    public HtmlToSpannedConverter(String source, ImageGetter imageGetter, TagHandler tagHandler, XMLReader reader, int maxLength) {
        this.html = source;
        this.text = new SpannableStringBuilder();
        this.imageGetter = imageGetter;
        this.tagHandler = tagHandler;
        this.xmlReader = reader;
        if (maxLength != -1) {
            this.hasMaxLength = true;
            this.remainingLength = maxLength;
        }
    }

    /**
     * This maxLength only decides whether the at span is added; the text budget comes from the
     * constructor. Parse failures come back wrapped in RuntimeException.
     */
    public final Spanned toSpanned(int maxLength) {
        this.xmlReader.setContentHandler(this);
        try {
            this.xmlReader.parse(new InputSource(new StringReader(this.html)));
            if (maxLength > 0) {
                // The span covers the whole parsed text and is set only for a positive maxLength.
                this.text.setSpan(new at(maxLength), 0, this.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            Object[] spans = this.text.getSpans(0, this.text.length(), ParagraphStyle.class);
            for (int i = 0; i < spans.length; i++) {
                int start = this.text.getSpanStart(spans[i]);
                int end = this.text.getSpanEnd(spans[i]);
                // A paragraph span ending after a blank line is pulled back by one: a span over
                // "ab\n\n" (0 to 4) ends at 3, keeping the first newline inside it.
                if (end - 2 >= 0 && this.text.charAt(end - 1) == '\n' && this.text.charAt(end - 2) == '\n') {
                    end--;
                }
                // Empty paragraph spans are removed. The rest are reset with SPAN_PARAGRAPH.
                if (end == start) {
                    this.text.removeSpan(spans[i]);
                } else {
                    this.text.setSpan(spans[i], start, end, Spanned.SPAN_PARAGRAPH);
                }
            }
            // Make the text end with two line breaks
            int length = this.text.length();
            // Examples: "ab\n" gets one more newline, "ab\n\n" is left alone, and empty text or
            // text not ending in a newline gets "\n\n".
            if (length >= 2 && this.text.charAt(length - 1) == '\n') {
                if (this.text.charAt(length - 2) != '\n') {
                    this.text.append('\n');
                }
            } else {
                this.text.append("\n\n");
            }
            return this.text;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (SAXException e2) {
            throw new RuntimeException(e2);
        }
    }

    /**
     * Empty text stays empty; "a" and "a\n" become "a\n\n", "\n" becomes "\n\n", and "a\n\n" is
     * unchanged.
     */
    private static void ensureParagraphBreak(SpannableStringBuilder dst) {
        int where = dst.length();
        if (where > 0 && dst.charAt(where - 1) == '\n') {
            if (where == 1 || dst.charAt(where - 2) != '\n') {
                dst.append("\n");
            }
        } else if (where != 0) {
            dst.append("\n\n");
        }
    }

    /**
     * Adds one newline unless the text is empty or already ends in one.
     */
    private static void ensureLineBreak(SpannableStringBuilder dst) {
        int where = dst.length();
        if ((where <= 0 || dst.charAt(where - 1) != '\n') && where != 0) {
            dst.append("\n");
        }
    }

    /**
     * Returns null when no span of that kind exists; otherwise it returns the last element
     * getSpans gives, which the end handlers take as the marker to close.
     */
    private static Object findLastSpan(Spanned text, Class<?> kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        if (spans.length == 0) {
            return null;
        }
        return spans[spans.length - 1];
    }

    private static void appendSpanMarker(SpannableStringBuilder dst, Object markMe) {
        int where = dst.length();
        // The zero-width span records where the tag opened, and the matching end tag reads that
        // start.
        dst.setSpan(markMe, where, where, Spanned.SPAN_MARK_MARK);
    }

    /**
     * Example: after "ab", <b>cd</b> leaves the marker at 2, and the close sets a bold StyleSpan
     * over 2 to 4.
     */
    private static void replaceSpan(SpannableStringBuilder text, Class<?> kind, Object replacementSpan) {
        int end = text.length();
        Object marker = findLastSpan(text, kind);
        int start = text.getSpanStart(marker);
        text.removeSpan(marker);
        // An element with no text leaves no span behind, nor does one opened after the length
        // cut, which left no marker.
        if (marker != null && start != end) {
            text.setSpan(replacementSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Missing or non-numeric values give 0, so "12px" gives 0, not 12.
     */
    private static int parseInt(String string) {
        int ret = 0;
        if (string != null) {
            try {
                ret = Integer.parseInt(string);
            } catch (Exception e) {
            }
        }
        return ret;
    }

    private static void applyHeadingStyle(SpannableStringBuilder text) {
        int end = text.length();
        Object marker = findLastSpan(text, HeadingMarker.class);
        // A heading opened after the length cut left no marker.
        if (marker == null) {
            return;
        }
        int start = text.getSpanStart(marker);
        text.removeSpan(marker);
        // Trailing newlines are left outside the span, so size and bold stop before the break the
        // closing tag has just added.
        while (end > start && text.charAt(end - 1) == '\n') {
            end--;
        }
        if (start != end) {
            // Example: </h3> carries level 2, so the factor is 1.3.
            text.setSpan(new RelativeSizeSpan(HEADING_SCALES[((HeadingMarker) marker).level]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public final void setDocumentLocator(Locator locator) {
    }

    @Override
    public final void startDocument() {
    }

    @Override
    public final void endDocument() {
    }

    @Override
    public final void startPrefixMapping(String prefix, String uri) {
    }

    @Override
    public final void endPrefixMapping(String prefix) {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Opening tags are skipped while tagHandler.isIgnoring() is true or the length budget is
        // spent. br is skipped here because its newline is written on the closing event.
        if ((this.tagHandler == null || !this.tagHandler.isIgnoring()) && ((!this.hasMaxLength || this.remainingLength > 0) && !localName.equalsIgnoreCase("br"))) {
            if (localName.equalsIgnoreCase("p")) {
                ensureParagraphBreak(this.text);
            } else if (localName.equalsIgnoreCase("div")) {
                // The break goes in before the marker, so the alignment span starts a paragraph.
                ensureLineBreak(this.text);
                style(this.text, attributes.getValue("", "align"));
            } else if (localName.equalsIgnoreCase("strong")) {
                appendSpanMarker(this.text, new BoldMarker());
            } else if (localName.equalsIgnoreCase("b")) {
                appendSpanMarker(this.text, new BoldMarker());
            } else if (localName.equalsIgnoreCase("em")) {
                appendSpanMarker(this.text, new ItalicMarker());
            } else if (localName.equalsIgnoreCase("cite")) {
                appendSpanMarker(this.text, new ItalicMarker());
            } else if (localName.equalsIgnoreCase("dfn")) {
                appendSpanMarker(this.text, new ItalicMarker());
            } else if (localName.equalsIgnoreCase("i")) {
                appendSpanMarker(this.text, new ItalicMarker());
            } else if (localName.equalsIgnoreCase("big")) {
                appendSpanMarker(this.text, new BigMarker());
            } else if (localName.equalsIgnoreCase("small")) {
                appendSpanMarker(this.text, new SmallMarker());
            } else if (localName.equalsIgnoreCase("font")) {
                // size goes through parseInt, so a missing attribute stores 0 before am.o is
                // applied.
                startFont(this.text, attributes.getValue("", "color"), attributes.getValue("", "face"), parseInt(attributes.getValue("", "size")));
            } else if (localName.equalsIgnoreCase("blockquote")) {
                ensureParagraphBreak(this.text);
                appendSpanMarker(this.text, new QuoteMarker());
            } else if (localName.equalsIgnoreCase("tt")) {
                appendSpanMarker(this.text, new MonospaceMarker());
            } else if (localName.equalsIgnoreCase("a")) {
                startA(this.text, attributes.getValue("", "href"), attributes.getValue("", "id"));
            } else if (localName.equalsIgnoreCase("u")) {
                appendSpanMarker(this.text, new UnderlineMarker());
            } else if (localName.equalsIgnoreCase("sup")) {
                appendSpanMarker(this.text, new SuperscriptMarker());
            } else if (localName.equalsIgnoreCase("sub")) {
                appendSpanMarker(this.text, new SubscriptMarker());
            } else if (localName.length() == 2 && Character.toLowerCase(localName.charAt(0)) == 'h' && localName.charAt(1) >= '1' && localName.charAt(1) <= '6') {
                ensureParagraphBreak(this.text);
                appendSpanMarker(this.text, new HeadingMarker(localName.charAt(1) - 49));
            } else if (localName.equalsIgnoreCase("img")) {
                startImg(this.text, attributes, this.imageGetter);
            }
        }
    }

    private void startFont(SpannableStringBuilder text, String color, String face, int size) {
        int len = text.length();
        // The marker keeps the attributes until endFont styles the enclosed text.
        text.setSpan(new FontMarker(color, face, (int) am.o(size)), len, len, Spanned.SPAN_MARK_MARK);
    }

    private void endFont(SpannableStringBuilder text) {
        int len = text.length();
        FontMarker font = (FontMarker) findLastSpan(text, FontMarker.class);
        int where = text.getSpanStart(font);
        text.removeSpan(font);
        // A font opened after the length cut left no marker.
        if (font != null && where != len) {
            if (!TextUtils.isEmpty(font.color)) {
                int c;
                Integer color;
                // An @name color is resolved as a system color resource in the android package; an
                // unknown name, identifier 0, adds no span.
                if (font.color.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    String name = font.color.substring(1);
                    int colorRes = res.getIdentifier(name, "color", "android");
                    if (colorRes != 0) {
                        ColorStateList colors = res.getColorStateList(colorRes);
                        text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    String colorString = font.color;
                    // Named colors win over ab.aj, and a result of -1 adds no color span.
                    color = NAMED_COLORS.get(colorString.toLowerCase());
                    if (color != null) {
                        c = color.intValue();
                    } else {
                        c = ab.aj(colorString);
                    }
                    if (c != -1) {
                        // OR-ing sets the top byte, making the color fully opaque, so table
                        // entries such as red, stored without that byte, still draw.
                        text.setSpan(new ForegroundColorSpan(c | -16777216), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            if (font.face != null) {
                text.setSpan(new TypefaceSpan(font.face), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (font.size > 0) {
                text.setSpan(new AbsoluteSizeSpan(font.size), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private void startImg(SpannableStringBuilder text, Attributes attributes, ImageGetter img) {
        String src = attributes.getValue("", "src");
        Drawable drawable = null;
        int width = parseInt(attributes.getValue("", "width"));
        int height = parseInt(attributes.getValue("", "height"));
        int w = (int) am.o(width);
        int h = (int) am.o(height);
        // Without a getter, or when it returns null, the img tag adds nothing.
        if (img != null) {
            drawable = img.getDrawable(src, w, h);
        }
        if (drawable != null) {
            int start = text.length();
            // The image takes one object replacement character covered by an ImageMarker, and it
            // does not reduce remainingLength.
            text.append("\ufffc");
            text.setSpan(new ImageMarker(drawable, src), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void startA(SpannableStringBuilder text, String href, String id) {
        int len = text.length();
        text.setSpan(new LinkMarker(href, id), len, len, Spanned.SPAN_MARK_MARK);
    }

    private void endA(SpannableStringBuilder text) {
        int len = text.length();
        LinkMarker link = (LinkMarker) findLastSpan(text, LinkMarker.class);
        int where = text.getSpanStart(link);
        text.removeSpan(link);
        // An a tag with no href or no enclosed text gets no link span; the id is carried along in
        // MyURLSpan.
        if (where != len && link != null && link.href != null) {
            text.setSpan(new MyURLSpan(link.href, link.id), where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void style(SpannableStringBuilder text, String align) {
        // An empty or missing align clears hasAlignment, so the matching div end sets no span.
        if (align == null || align.length() <= 0) {
            this.hasAlignment = false;
            return;
        }
        this.hasAlignment = true;
        int len = text.length();
        text.setSpan(new AlignmentMarker(align), len, len, Spanned.SPAN_MARK_MARK);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        // Closing tags are handled even after the length budget runs out, so p, div, blockquote
        // and heading ends can still append newlines after the three dots.
        if (this.tagHandler == null || !this.tagHandler.isIgnoring()) {
            if (localName.equalsIgnoreCase("br")) {
                // br always appends a newline, even right after another one.
                this.text.append("\n");
            } else if (localName.equalsIgnoreCase("p")) {
                ensureParagraphBreak(this.text);
            } else if (localName.equalsIgnoreCase("div")) {
                ensureLineBreak(this.text);
                applyAlignment();
            } else if (localName.equalsIgnoreCase("strong")) {
                replaceSpan(this.text, BoldMarker.class, new StyleSpan(Typeface.BOLD));
            } else if (localName.equalsIgnoreCase("b")) {
                replaceSpan(this.text, BoldMarker.class, new StyleSpan(Typeface.BOLD));
            } else if (localName.equalsIgnoreCase("em")) {
                replaceSpan(this.text, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
            } else if (localName.equalsIgnoreCase("cite")) {
                replaceSpan(this.text, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
            } else if (localName.equalsIgnoreCase("dfn")) {
                replaceSpan(this.text, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
            } else if (localName.equalsIgnoreCase("i")) {
                replaceSpan(this.text, ItalicMarker.class, new StyleSpan(Typeface.ITALIC));
            } else if (localName.equalsIgnoreCase("big")) {
                replaceSpan(this.text, BigMarker.class, new RelativeSizeSpan(1.25f));
            } else if (localName.equalsIgnoreCase("small")) {
                replaceSpan(this.text, SmallMarker.class, new RelativeSizeSpan(0.8f));
            } else if (localName.equalsIgnoreCase("font")) {
                endFont(this.text);
            } else if (localName.equalsIgnoreCase("blockquote")) {
                // The break is added before the quote span closes, so the span covers the trailing
                // newlines.
                ensureParagraphBreak(this.text);
                replaceSpan(this.text, QuoteMarker.class, new QuoteSpan());
            } else if (localName.equalsIgnoreCase("tt")) {
                replaceSpan(this.text, MonospaceMarker.class, new TypefaceSpan("monospace"));
            } else if (localName.equalsIgnoreCase("a")) {
                endA(this.text);
            } else if (localName.equalsIgnoreCase("u")) {
                replaceSpan(this.text, UnderlineMarker.class, new UnderlineSpan());
            } else if (localName.equalsIgnoreCase("sup")) {
                replaceSpan(this.text, SuperscriptMarker.class, new SuperscriptSpan());
            } else if (localName.equalsIgnoreCase("sub")) {
                replaceSpan(this.text, SubscriptMarker.class, new SubscriptSpan());
            } else if (localName.length() == 2 && Character.toLowerCase(localName.charAt(0)) == 'h' && localName.charAt(1) >= '1' && localName.charAt(1) <= '6') {
                ensureParagraphBreak(this.text);
                applyHeadingStyle(this.text);
            }
        }
    }

    private void applyAlignment() {
        if (this.hasAlignment) {
            int end = this.text.length();
            Object marker = findLastSpan(this.text, AlignmentMarker.class);
            int start = this.text.getSpanStart(marker);
            this.text.removeSpan(marker);
            // A div opened after the length cut left no marker.
            if (marker != null && start != end) {
                this.text.setSpan(new AlignmentSpan.Standard(((AlignmentMarker) marker).alignment), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        StringBuilder sb = new StringBuilder();
        // Example with a budget of 5 and input "Hello world": length is cut to 5, "Hello..." is
        // appended and the budget drops to 0. A chunk exactly as long as the budget is also marked
        // truncated.
        if (this.hasMaxLength) {
            if (this.remainingLength <= 0) {
                return;
            }
            if (this.remainingLength - length <= 0) {
                length = this.remainingLength;
                this.truncated = true;
            }
        }
        for (int i = 0; i < length; i++) {
            char c = ch[i + start];
            // Only spaces and newlines collapse: each run becomes one space, and none is written
            // right after an existing space or newline. Tabs pass through unchanged.
            if (c == ' ' || c == '\n') {
                char pred;
                int len = sb.length();
                if (len != 0) {
                    pred = sb.charAt(len - 1);
                } else {
                    len = this.text.length();
                    if (len == 0) {
                        // Empty text counts as ending in a newline, which drops leading whitespace
                        // at the very start.
                        pred = '\n';
                    } else {
                        pred = this.text.charAt(len - 1);
                    }
                }
                if (!(pred == ' ' || pred == '\n')) {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }
        if (this.truncated) {
            sb.append('.');
            sb.append('.');
            sb.append('.');
        }
        this.text.append(sb);
        if (this.hasMaxLength) {
            // The raw cut length is subtracted, not the collapsed length written.
            this.remainingLength -= length;
        }
    }

    @Override
    public final void ignorableWhitespace(char[] ch, int start, int length) {
    }

    @Override
    public final void processingInstruction(String target, String data) {
    }

    @Override
    public final void skippedEntity(String name) {
    }

    /**
     * Link span that keeps the a tag's id next to its href.
     */
    static class MyURLSpan extends URLSpan {
        /**
         * id attribute of the a tag, null when the attribute is absent.
         */
        String elementId;

        MyURLSpan(String url, String id) {
            super(url);
            this.elementId = id;
        }

        // Leaves the link text drawn without link styling
        @Override
        public void updateDrawState(TextPaint ds) {
        }
    }
}
