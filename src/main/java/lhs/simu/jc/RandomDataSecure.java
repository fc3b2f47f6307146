/*
 * Adapts java.security.SecureRandom to RandomData; the generator is static, so each constructor
 * replaces the one every instance uses.
 */
package lhs.simu.jc;

import java.security.SecureRandom;
import java.util.Random;

import javacard.security.CryptoException;
import javacard.security.RandomData;

public class RandomDataSecure extends RandomData {
	private static Random randomGenerator;

	public RandomDataSecure() throws CryptoException {
		randomGenerator = new SecureRandom();
	}

	public void generateData(byte[] buffer, short offset, short len) {
		for (int idx = offset; idx < offset + len; idx++) {
			buffer[idx] = (byte) randomGenerator.nextInt();
		}
	}

	public void setSeed(byte[] buffer, short offset, short length) {
		long r = 0;

		// Folds at most the first eight bytes into one long seed, shifting left a byte each step.
		for (int i = 0; i < length && i < 8; i++) {
			r <<= 8;
			r += buffer[offset + i];
		}

		randomGenerator.setSeed(r);
	}
}
