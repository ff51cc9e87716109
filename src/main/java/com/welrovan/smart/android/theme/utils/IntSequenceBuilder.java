/*
 * Collects ints into a growable array; toArray returns an exact-length copy.
 */
package com.welrovan.smart.android.theme.utils;

class IntSequenceBuilder {
    public IntSequenceBuilder(int capacity) {
        data = new int[capacity];
        this.size = 0;
    }

    public void add(int value) {

        int[] tmp;

        // The array grows one slot early, when it is about to fill: capacity 4 grows to 7 on the
        // fourth add, and capacity 0 grows to 1.
        if (size + 1 >= data.length) {
            tmp = new int[(data.length * 3) / 2 + 1];
            System.arraycopy(data, 0, tmp, 0, size);
            data = tmp;
        }

        this.data[size] = value;
        this.size += 1;

    }

    public int[] toArray() {
        int[] tmp = new int[size];
        System.arraycopy(data, 0, tmp, 0, size);
        return tmp;
    }

    private int[] data;
    private int size;
}
