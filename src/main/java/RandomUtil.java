/*
 * Returns a pseudo-random int from min to max inclusive by dividing a non-negative random int into
 * max - min + 1 equal buckets.
 */
import java.util.Random;


public final class RandomUtil {
    private static final Random random =  new Random();

    public static final int randomInRange(int min, int max) {
        return (min + (random.nextInt() & Integer.MAX_VALUE) / (Integer.MAX_VALUE / (max - min + 1) + 1));
    }
}
