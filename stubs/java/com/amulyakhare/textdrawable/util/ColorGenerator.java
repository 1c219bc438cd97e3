/*
 * Stand-in for com.amulyakhare:com.amulyakhare.textdrawable, which no registry here serves: picks a
 * colour from a palette by a key's hash, so the same key always gets the same colour.
 */
package com.amulyakhare.textdrawable.util;

public class ColorGenerator {

    /** Material design colours of middle shade. */
    public static final ColorGenerator MATERIAL = new ColorGenerator(new int[]{
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF039BE5, 0xFF0097A7, 0xFF009688, 0xFF43A047, 0xFF689F38, 0xFFEF6C00,
            0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFF8E24AA});

    private final int[] colors;

    private ColorGenerator(int[] colors) {
        this.colors = colors;
    }

    public int getColor(Object key) {
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}
