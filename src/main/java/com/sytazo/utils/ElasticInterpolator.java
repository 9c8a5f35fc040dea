package com.sytazo.utils;

import android.view.animation.Interpolator;

/**
 * A springy interpolator: overshoots and swings back, dying away; amplitude sets how fast the
 * swing dies, frequency how often it swings.
 */
public class ElasticInterpolator implements Interpolator {

    private double amplitude;
    private double frequency;

    public ElasticInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives 0, and it tends to 1 as the exponential shrinks. With amplitude
        // 0.2, frequency 10 and time 1, it gives about 1 + 0.0067 × 0.839 ≈ 1.0056. An amplitude
        // of 0 gives NaN at time 0.
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
