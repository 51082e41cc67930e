/*
 * Applies an SVG-style transform string to a Matrix, one operation at a time in the order written.
 * The constructor lowercases the input, and parse then scans it char by char. A translate, rotate
 * or scale keyword sets the pending type, and an opening parenthesis marks where the arguments
 * begin. The closing parenthesis splits the arguments on commas and calls the matching Matrix
 * method. A null input leaves the matrix untouched.
 */
package com.uc.weex.internal.impl.component.svg;

public final class TransformParser {
    Matrix target;
    public TransformParser(Matrix matrix, String input) {
        this.target = matrix;
        if (input != null) {
            this.parse(input.toLowerCase());
        }
    }

    /**
     * Tests whether to occurs in str at begin; a match that would run past the end returns false
     * before any charAt call.
     */
    private static boolean match(String to, String str, int begin) {
        if (to.length() + begin > str.length()) {
            return false;
        }
        for (int i = 0; i < to.length(); i++) {
            if (str.charAt(begin + i) != to.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    private void parse(String input) {
        int start = 0;
        int type = -1;
        int i = 0;
        while (i < input.length()) {
            char ch = input.charAt(i);
            switch (ch) {
                case 't':
                    // Jumping past the keyword and continuing skips the i++ at the loop end, so
                    // the keyword's letters are not scanned again.
                    if (match("translate", input, i)) {
                        i = i + 9;
                        type = 1;
                        continue;
                    }
                    break;
                case 's':
                    if (match("scale", input, i)) {
                        i = i + 5;
                        type = 3;
                        continue;
                    }
                    break;
                case 'r':
                    if (match("rotate", input, i)) {
                        i = i + 6;
                        type = 2;
                        continue;
                    }
                    break;
                case '(':
                    start = i + 1;
                    break;
                case ')':
                    // Arguments are used only after a keyword and a parenthesis; start stays -1
                    // after every close until the next opening parenthesis sets it.
                    if (!(type == -1 || start < 0)) {
                        String val = input.substring(start, i);
                        String[] split;
                        new StringBuilder("opt:").append(type).append(":").append(val);
                        // Empty parentheses apply nothing but still reset the pending type.
                        if (!(val == null || val.length() == 0)) {
                            split = val.split(",");
                            switch (type) {
                                case 1: {
                                    float x = SvgUtils.parseFloat(split[0]);
                                    // A single value moves along x only, so translate(5) acts as
                                    // translate(5,0).
                                    this.target.scaleAndTranslate(1.0f, 1.0f, x, split.length > 1 ? SvgUtils.parseFloat(split[1]) : 0.0f);
                                    break;
                                }
                                case 2:
                                    // With one or two values only the angle is used and the pivot
                                    // is the element's center. For left 10 and width 40 the pivot
                                    // x is 10 + 40 / 2 = 30, and a negative width or height counts
                                    // as 0.
                                    if (split.length < 3) {
                                        // rotate around the center of the element
                                        Matrix matrix = this.target;
                                        float degrees = SvgUtils.parseFloat(split[0]);
                                        float pivotX = matrix.left + (matrix.width < 0.0f ? 0.0f : matrix.width) / 2.0f;
                                        float top = matrix.top;
                                        matrix.rotate(degrees, pivotX, (matrix.height < 0.0f ? 0.0f : matrix.height) / 2.0f + top);
                                        break;
                                    }
                                    // Three values are the angle, the pivot x and the pivot y.
                                    this.target.rotate(SvgUtils.parseFloat(split[0]), SvgUtils.parseFloat(split[1]), SvgUtils.parseFloat(split[2]));
                                    break;
                                case 3: {
                                    float x = SvgUtils.parseFloat(split[0]);
                                    // A single value scales both axes, so scale(2) acts as
                                    // scale(2,2).
                                    this.target.scale(x, split.length > 1 ? SvgUtils.parseFloat(split[1]) : x);
                                    break;
                                }
                            }
                        }
                        type = -1;
                        start = -1;
                        break;
                    }
                    type = -1;
                    start = -1;
                    break;
            }
            i++;
        }
    }
}
