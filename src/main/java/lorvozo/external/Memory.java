/*
 * Holds memory type codes and a static MemoryAccess factory; the package-private constructor stops
 * other packages from creating instances.
 */
package lorvozo.external;

public final class Memory {
	public static final byte MEMORY_TYPE_MIFARE = (byte)1;

	public static final byte MEMORY_TYPE_EXTENDED_STORE = (byte)2;

	Memory() {
	}

	public static final MemoryAccess getMemoryAccessInstance(byte memoryType, short[] parameters, short offset) throws ExternalException {
		return null;
	}
}
