package lorvozo.external;

/**
 * Access to an external memory, as handed out by Memory.getMemoryAccessInstance.
 */
public interface MemoryAccess {
}
