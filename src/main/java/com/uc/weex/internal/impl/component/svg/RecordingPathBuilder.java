/*
 * Records path callbacks as floats instead of drawing them: each entry is an opcode followed by
 * its operands. onMoveTo writes 0 with (x, y), onLineTo writes 1 alone, onQuadTo writes 2 with its
 * end, onCubicTo writes 3 with two controls and an end, and onArcTo writes 4. These overrides
 * write straight to the list, so the base class's cubic splitting does not run here.
 */
package com.uc.weex.internal.impl.component.svg;

public final class RecordingPathBuilder extends PathBuilder {
	FloatList recorder;

	public RecordingPathBuilder() {
		currentY = 0.0;
		currentX = 0.0;
		startY = null;
		startX = null;
		controlY = 0.0;
		controlX = 0.0;
		// The superclass constructor does not create the recorder, and every callback needs it.
		onReset();
	}

	@Override
	public final void onReset() {
		this.recorder = new FloatList();
	}

	@Override
	public final void onMoveTo(double x, double y) {
		this.recorder.add(0.0f);
		this.recorder.add(x);
		this.recorder.add(y);
	}

	@Override
	public final void onLineTo(double x1, double y1, double x2, double y2) {
		this.recorder.add(1.0f);
	}

	@Override
	public final void onQuadTo(double x1, double y1, double x2, double y2) {
		this.recorder.add(2.0f);
		this.recorder.add(x2);
		this.recorder.add(y2);
	}

	@Override
	public final void onCubicTo(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
			double y4) {
		this.recorder.add(3.0f);
		this.recorder.add(x2);
		this.recorder.add(y2);
		this.recorder.add(x3);
		this.recorder.add(y3);
		this.recorder.add(x4);
		this.recorder.add(y4);
	}

	@Override
	public final void onArcTo(double x1, double y1, double x2, double y2, double cx, double cy, double r1,
			double r2, double startAngle, double endAngle, boolean sweep, String rotation) {
		// circular, unrotated arcs are recorded as such; others are split into curves
		if(r1 == r2 && rotation == null) {
			this.recorder.add(4.0f);
			this.recorder.add(cx);
			this.recorder.add(cy);
			this.recorder.add(r1);
			this.recorder.add(startAngle);
			this.recorder.add(endAngle);
			this.recorder.add(sweep ? 0.0f : 1.0f);
		} else {
			super.onArcTo(x1, y1, x2, y2, cx, cy, r1, r2, startAngle, endAngle, sweep, rotation);
		}
	}
}
