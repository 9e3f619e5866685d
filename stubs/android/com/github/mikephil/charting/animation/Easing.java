package com.github.mikephil.charting.animation;

/** Stand-in for MPAndroidChart (com.github.mikephil.charting): only the members the app calls; keeps what it is given. */
public class Easing {
    public enum EasingOption {
        Linear, EaseInOutQuad
    }
}
