/*
 * Each operation returns a new value and leaves both operands untouched, so FFT can share
 * instances between arrays.
 */
package com.jalmerex.cloudtrans.voice;

/**
 * An immutable complex number, with the arithmetic that FFT uses.
 */
public class Complex {
    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    /**
     * Math.hypot avoids overflow and underflow in the intermediate squares.
     */
    public double abs() {
        return Math.hypot(re, im);
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    /**
     * (a+bi)(c+di) = (ac-bd) + (ad+bc)i; for example, (1+2i)(3+4i) = -5+10i.
     */
    public Complex times(Complex b) {
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }
}
