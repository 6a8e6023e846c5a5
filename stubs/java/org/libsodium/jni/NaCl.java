// Stand-in for libsodium-jni's NaCl loader (org.libsodium.jni), which no registry here serves. The real one
// loads the native libsodium; the stand-in's Sodium is plain Java over BouncyCastle, so there is nothing to load.
package org.libsodium.jni;

public class NaCl {
    private static final Sodium SODIUM = new Sodium();

    public static Sodium sodium() {
        return SODIUM;
    }
}
