package com.uc.weex.internal.impl.component.svg;

import android.graphics.Path;
import android.graphics.RectF;

import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.bk;

import java.util.ArrayList;
import java.util.regex.Matcher;

public class ShapeComponent extends SvgBase {
    private int pathHash;

    @WXComponentProp(name = "d")
    public void setShapePath(String input) {
        if (input != null) {
            int hashCode = input.hashCode();
            if (this.pathHash != hashCode) {
                try {
                    RecordingPathBuilder recordingPathBuilder = new RecordingPathBuilder();
                    if (input != null) {
                        Matcher matcher = PathBuilder.commandPattern.matcher(input);
                        ArrayList<String> tokenList = new ArrayList<>();
                        while (matcher.find()) {
                            tokenList.add(matcher.group());
                        }
                        String[] tokens = tokenList.toArray(new String[0]);
                        char previous = '\u0000';
                        char command = tokens[0].charAt(0);
                        int i = 1;
                        while (true) {
                            switch (command) {
                                case 'A': {
                                    recordingPathBuilder.arcTo(SvgUtils.parseDouble(tokens[i + 5]), SvgUtils.parseDouble(tokens[i + 6]),
                                            SvgUtils.parseDouble(tokens[i]), SvgUtils.parseDouble(tokens[i + 1]),
                                            PathBuilder.parseBoolean(tokens[i + 3]), !PathBuilder.parseBoolean(tokens[i + 4]), tokens[i + 2]);
                                    i += 7;
                                    break;
                                }
                                case 'C': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    Double d1 = PathBuilder.parseDoubleOrNull(tokens[i + 2]);
                                    Double d2 = PathBuilder.parseDoubleOrNull(tokens[i + 3]);
                                    Double d3 = PathBuilder.parseDoubleOrNull(tokens[i + 4]);
                                    Double d4 = PathBuilder.parseDoubleOrNull(tokens[i + 5]);
                                    i += 6;
                                    recordingPathBuilder.curveTo(x, y, d1, d2, d3, d4);
                                    break;
                                }
                                case 'H': {
                                    recordingPathBuilder.lineTo(SvgUtils.parseDouble(tokens[i]), recordingPathBuilder.currentY);
                                    i++;
                                    break;
                                }
                                case 'L': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    i += 2;
                                    recordingPathBuilder.lineTo(x, y);
                                    break;
                                }
                                case 'M': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    i += 2;
                                    recordingPathBuilder.currentX = x;
                                    recordingPathBuilder.controlX = x;
                                    recordingPathBuilder.currentY = y;
                                    recordingPathBuilder.controlY = y;
                                    // a new subpath: its start is set by the next command
                                    recordingPathBuilder.startX = null;
                                    recordingPathBuilder.onMoveTo(x, y);
                                    break;
                                }
                                case 'Q': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    Double d1 = PathBuilder.parseDoubleOrNull(tokens[i + 2]);
                                    Double d2 = PathBuilder.parseDoubleOrNull(tokens[i + 3]);
                                    i += 4;
                                    recordingPathBuilder.curveTo(x, y, d1, d2, null, null);
                                    break;
                                }
                                case 'S': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    Double d1 = PathBuilder.parseDoubleOrNull(tokens[i + 2]);
                                    Double d2 = PathBuilder.parseDoubleOrNull(tokens[i + 3]);
                                    i += 4;
                                    recordingPathBuilder.curveTo(x, y, null, null, d1, d2);
                                    break;
                                }
                                case 'T': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    i += 2;
                                    recordingPathBuilder.curveTo(x, y, null, null, null, null);
                                    break;
                                }
                                case 'V': {
                                    recordingPathBuilder.lineTo(recordingPathBuilder.currentX, SvgUtils.parseDouble(tokens[i]));
                                    i++;
                                    break;
                                }
                                case 'Z':
                                case 'z':
                                    if (recordingPathBuilder.startX != null) {
                                        // close the subpath and move the current point back to its start
                                        recordingPathBuilder.onLineTo(recordingPathBuilder.currentX, recordingPathBuilder.currentY,
                                                recordingPathBuilder.currentX = recordingPathBuilder.startX.doubleValue(),
                                                recordingPathBuilder.currentY = recordingPathBuilder.startY.doubleValue());
                                        recordingPathBuilder.startX = null;
                                    }
                                    break;
                                case 'a': {
                                    double dx = SvgUtils.parseDouble(tokens[i + 5]);
                                    double dy = SvgUtils.parseDouble(tokens[i + 6]);
                                    double rx = SvgUtils.parseDouble(tokens[i]);
                                    double ry = SvgUtils.parseDouble(tokens[i + 1]);
                                    boolean largeArc = PathBuilder.parseBoolean(tokens[i + 3]);
                                    boolean sweep = !PathBuilder.parseBoolean(tokens[i + 4]);
                                    String rotation = tokens[i + 2];
                                    recordingPathBuilder.arcTo(dx + recordingPathBuilder.currentX, dy + recordingPathBuilder.currentY,
                                            rx, ry, largeArc, sweep, rotation);
                                    i += 7;
                                    break;
                                }
                                case 'c': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    Double d1 = PathBuilder.parseDoubleOrNull(tokens[i + 2]);
                                    Double d2 = PathBuilder.parseDoubleOrNull(tokens[i + 3]);
                                    Double d3 = PathBuilder.parseDoubleOrNull(tokens[i + 4]);
                                    Double d4 = PathBuilder.parseDoubleOrNull(tokens[i + 5]);
                                    i += 6;
                                    recordingPathBuilder.rCurveTo(x, y, d1, d2, d3, d4);
                                    break;
                                }
                                case 'h': {
                                    recordingPathBuilder.rLineTo(SvgUtils.parseDouble(tokens[i]), 0.0d);
                                    i++;
                                    break;
                                }
                                case 'l': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    i += 2;
                                    recordingPathBuilder.rLineTo(x, y);
                                    break;
                                }
                                case 'm': {
                                    double dx = SvgUtils.parseDouble(tokens[i]);
                                    double dy = SvgUtils.parseDouble(tokens[i + 1]);
                                    i += 2;
                                    double x = dx + recordingPathBuilder.currentX;
                                    recordingPathBuilder.currentX = x;
                                    recordingPathBuilder.controlX = x;
                                    double y = dy + recordingPathBuilder.currentY;
                                    recordingPathBuilder.currentY = y;
                                    recordingPathBuilder.controlY = y;
                                    recordingPathBuilder.startX = null;
                                    recordingPathBuilder.onMoveTo(x, y);
                                    break;
                                }
                                case 'q': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    Double d1 = PathBuilder.parseDoubleOrNull(tokens[i + 2]);
                                    Double d2 = PathBuilder.parseDoubleOrNull(tokens[i + 3]);
                                    i += 4;
                                    recordingPathBuilder.rCurveTo(x, y, d1, d2, null, null);
                                    break;
                                }
                                case 's': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    Double d1 = PathBuilder.parseDoubleOrNull(tokens[i + 2]);
                                    Double d2 = PathBuilder.parseDoubleOrNull(tokens[i + 3]);
                                    i += 4;
                                    recordingPathBuilder.rCurveTo(x, y, null, null, d1, d2);
                                    break;
                                }
                                case 't': {
                                    double x = SvgUtils.parseDouble(tokens[i]);
                                    double y = SvgUtils.parseDouble(tokens[i + 1]);
                                    i += 2;
                                    recordingPathBuilder.rCurveTo(x, y, null, null, null, null);
                                    break;
                                }
                                case 'v': {
                                    recordingPathBuilder.rLineTo(0.0d, SvgUtils.parseDouble(tokens[i]));
                                    i++;
                                    break;
                                }
                                default:
                                    // a token without a command letter repeats the previous command
                                    // (there is none at the start or after a close: malformed)
                                    if (previous == '\u0000' || previous == 'Z' || previous == 'z') {
                                        throw new IllegalArgumentException(input);
                                    }
                                    i--;
                                    command = previous;
                                    continue;
                            }
                            if (i >= tokens.length) {
                                break;
                            }
                            previous = command == 'm' ? 'l' : command == 'M' ? 'L' : command;
                            command = tokens[i].charAt(0);
                            i++;
                        }
                    }
                    FloatList floatList = recordingPathBuilder.recorder;
                    int size = floatList.size;
                    float[] values = new float[size];
                    System.arraycopy(floatList.data, 0, values, 0, size);
                    this.shapePath = buildPath(values);
                    SvgUtils.markDirty(this.yt, this);
                    this.pathHash = hashCode;
                } catch (Exception e) {
                    // malformed path data is ignored
                }
            }
        }
    }

    public ShapeComponent(com.taobao.weex.l instance, com.taobao.weex.c.m basicComponentData, bk parent, boolean isLazy) {
        super(instance, basicComponentData, parent, isLazy);
    }

    // opcodes: 0 move, 1 close, 2 line, 3 cubic curve, 4 arc, each followed by its operands
    private Path buildPath(float[] ops) {
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        float scale = this.density.scale;
        int i = 0;
        while (i < ops.length) {
            int operand = i + 1;
            switch ((int) ops[i]) {
                case 0: {
                    float x = ops[operand] * scale;
                    i = operand + 2;
                    path.moveTo(x, ops[operand + 1] * scale);
                    continue;
                }
                case 1:
                    path.close();
                    i = operand;
                    continue;
                case 2: {
                    float x = ops[operand] * scale;
                    i = operand + 2;
                    path.lineTo(x, ops[operand + 1] * scale);
                    continue;
                }
                case 3: {
                    float x1 = ops[operand] * scale;
                    float y1 = ops[operand + 1] * scale;
                    float x2 = ops[operand + 2] * scale;
                    float y2 = ops[operand + 3] * scale;
                    path.cubicTo(x1, y1, x2, y2, ops[operand + 4] * scale, ops[operand + 5] * scale);
                    i = operand + 6;
                    continue;
                }
                case 4: {
                    float cx = ops[operand] * scale;
                    float cy = ops[operand + 1] * scale;
                    float radius = ops[operand + 2] * scale;
                    float startAngle = (float) Math.toDegrees(ops[operand + 3]);
                    float endAngle = (float) Math.toDegrees(ops[operand + 4]);
                    boolean flag = ops[operand + 5] != 0.0f;
                    operand += 6;
                    if (flag) {
                        endAngle = 360.0f - endAngle;
                    }
                    float sweep = startAngle - endAngle;
                    path.addArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), startAngle, sweep);
                    break;
                }
                default:
                    break;
            }
            i = operand;
        }
        return path;
    }

    @Override
    public void ag(Object dom) {
        super.ag(dom);
        String str = com.taobao.weex.c.f.d(yu.dP());
        if (str != null && yu.dP().get("d") == null) {
            setShapePath(str);
        }
    }
}
