/*
 * Holds a custom permission's name as a constant for code to reference.
 */
package com.miralio.ankush.allweather;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.allweather.permission.C2D_MESSAGE";
    }
}
