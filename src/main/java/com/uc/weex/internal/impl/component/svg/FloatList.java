/*
 * Growable float array: each added double is narrowed to float, size counts the filled slots, and
 * data may hold spare capacity beyond them.
 */
package com.uc.weex.internal.impl.component.svg;

public final class FloatList {
    float[] data;
    int size;

    public FloatList() {
        this.data = new float[0];
    }

    public final void add(double value) {
        float f = (float) value;
        float[] dest = this.data;
        int count = this.size;
        if (count == dest.length) {
            // Small lists grow by 12 slots and larger ones by half their size, so 0 becomes 12 and
            // 12 becomes 18.
            int newCapacity = (count < 6 ? 12 : count >> 1) + count;
            float[] grown = new float[newCapacity];
            System.arraycopy(dest, 0, grown, 0, count);
            this.data = grown;
            dest = grown;
        }

        dest[count] = f;
        this.size = count + 1;
    }
}
