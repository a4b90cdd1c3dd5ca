import java.util.Random;


public final class RandomUtil {
    private static final Random random =  new Random();

    public static final int randomInRange(int p, int q) {
        return (p + (random.nextInt() & Integer.MAX_VALUE) / (Integer.MAX_VALUE / (q - p + 1) + 1));
    }
}
