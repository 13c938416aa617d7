/*
 * Plain stand-in for the obfuscator's runtime class lookup (used by NativeWrapper's loader). It has
 * no lookup table and decodes nothing: every lookup fails, and the loader's own error path takes
 * over.
 */
package guard;

public final class ClassLookup {

    private ClassLookup() {
    }

    public static Object lookupClass(char kind, int index, int length) throws ClassNotFoundException {
        throw new ClassNotFoundException("guard.ClassLookup stand-in: no class table");
    }
}
