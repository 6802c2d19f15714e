/*
 * A static in-memory tally that starts at zero in each process.
 */
package lib.collage.core.util;

/**
 * Counts the user's editor actions while the app runs.
 */
public class ActionCounter {
    public static int count;

    public static void increment() {
        count++;
    }
}
