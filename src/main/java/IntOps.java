public final class IntOps {

	// integer square root (CLDC 1.1 has no Math.sqrt for ints)
	public static int sqrt(int value) {
		if (value <= 0) {
			return 0;
		}
		int root = 0;
		int bit = 1 << 30;
		while (bit > value) {
			bit >>= 2;
		}
		while (bit != 0) {
			if (value >= root + bit) {
				value -= root + bit;
				root = (root >> 1) + bit;
			} else {
				root >>= 1;
			}
			bit >>= 2;
		}
		return root;
	}
}
