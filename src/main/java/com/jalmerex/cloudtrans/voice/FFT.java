/*
 * Splits the input into even and odd positions, transforms each half recursively and joins them
 * with twiddle factors. It returns new arrays and never changes the input.
 */
package com.jalmerex.cloudtrans.voice;

/**
 * Radix-2 Cooley-Tukey FFT; the length must be a power of two.
 */
public class FFT {

    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        // Only the current length is checked, so a length such as 6 passes here and fails one
        // level down, at 3.
        if (n % 2 != 0) {
            throw new IllegalArgumentException("FFT length is not a power of 2: " + n);
        }

        // One scratch array serves both halves: the even transform is returned as a new array, so
        // refilling half with the odd samples does not disturb it.
        Complex[] half = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k];
        }
        Complex[] even = fft(half);
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k + 1];
        }
        Complex[] odd = fft(half);

        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double angle = -2 * k * Math.PI / n;
            // Example with n = 2: k = 0 gives angle 0 and w = 1, so y[0] = x[0] + x[1] and y[1] =
            // x[0] - x[1].
            Complex wk = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
            y[k] = even[k].plus(wk);
            y[k + n / 2] = even[k].minus(wk);
        }
        return y;
    }
}
