/*
 * Maps a 0 to 100 value onto five adjacent zones and derives four coarse training levels for each
 * zone. fromValue picks a zone from a raw value. Each level method takes the zone's integer
 * midpoint and runs it back through the same bounds to get a level from 0 to 3.
 */
package com.ps.autocoach;

public class HeartRateZones {
    /**
     * The bounds touch: each zone's upper equals the next zone's lower, running from 0 to 100.
     */
    public enum Zone {
        rest(0, 30), maintaining(30,50),
        improving(50,75), hard(75,90), overreaching(90, 100);

        /**
         * Public and not final, so changing either bound shifts both fromValue and every level
         * method.
         */
        public int lower;
        public int upper;


        Zone(int lower, int upper) {
            this.lower = lower;
            this.upper = upper;
        }

        /**
         * A shared edge goes to the lower zone: 50 returns maintaining, 75 improving and 90 hard.
         * Values under 30, negatives included, return rest. Anything above 90, including values
         * over 100, returns overreaching.
         */
        public static Zone fromValue(int value) {
            if ( value < Zone.rest.upper) {
                return Zone.rest;
            }
            if ( value  >= Zone.maintaining.lower && value <= Zone.maintaining.upper) {
                return Zone.maintaining;
            }
            if ( value >= Zone.improving.lower && value <= Zone.improving.upper) {
                return Zone.improving;
            }
            if ( value >= Zone.hard.lower && value <= Zone.hard.upper) {
                return Zone.hard;
            }
            return Zone.overreaching;
        }

        public int midpoint() {
            // The float average is truncated toward zero, so improving gives 62.5 → 62 and hard
            // gives 82.5 → 82.
            int value = (int) ((float)(upper + lower) / 2f);
            return value;
        }


        /**
         * The midpoints 15, 40, 62, 82 and 95 give 0, 0, 0, 1 and 2. Each midpoint lies strictly
         * inside its own zone, so the trailing return 2 is reached only if the bounds change.
         */
        public int getRecoveryLevel() {
            int value = (upper + lower)/ 2;

            if ( value <= Zone.rest.upper ) return 0;
            if ( value > Zone.maintaining.lower && value <= Zone.maintaining.upper) return 0;
            if ( value > Zone.improving.lower && value <= Zone.improving.upper) return 0;
            if ( value > Zone.hard.lower && value <= Zone.hard.upper) return 1;
            if ( value > Zone.overreaching.lower && value <= Zone.overreaching.upper) return 2;
            return 2;
        }

        /**
         * Yields 0, 0, 1, 2 and 3 from rest to overreaching.
         */
        public int getAerobicLevel() {
            int value = (upper + lower) /2;

            if (value <= Zone.rest.upper) return 0;
            if (value > Zone.maintaining.lower && value <= Zone.maintaining.upper) return 0;
            if (value > Zone.improving.lower && value <= Zone.improving.upper) return 1;
            if (value > Zone.hard.lower && value <= Zone.hard.upper) return 2;
            if (value > Zone.overreaching.lower && value <= Zone.overreaching.upper) return 3;
            return 2;

        }

        /**
         * Yields 0, 1, 2, 2 and 3 from rest to overreaching.
         */
        public int getAnaerobicLevel() {
            int value = (upper + lower ) / 2;
            if ( value <= Zone.rest.upper ) return 0;
            if (value > Zone.maintaining.lower && value <= Zone.maintaining.upper) return 1;
            if ( value > Zone.improving.lower && value <= Zone.improving.upper) return 2;
            if ( value > Zone.hard.lower && value <= Zone.hard.upper) return 2;
            if ( value > Zone.overreaching.lower && value <= Zone.overreaching.upper) return 3;
            return 2;
        }

        /**
         * Yields 0, 1, 1, 1 and 2 from rest to overreaching.
         */
        public int getPowerLevel() {
            int value = (upper + lower)/ 2;

            if ( value <= Zone.rest.upper) return 0;
            if ( value > Zone.maintaining.lower && value <= Zone.maintaining.upper) return 1;
            if ( value > Zone.improving.lower && value <= Zone.improving.upper) return 1;
            if ( value > Zone.hard.lower && value <= Zone.hard.upper) return 1;
            if ( value > Zone.overreaching.lower && value <= Zone.overreaching.upper) return 2;
            return 2;
        }
    }
}
