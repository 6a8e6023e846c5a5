package dg;

import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import net.i2p.crypto.eddsa.EdDSAPublicKey;

/**
 * Reads an Ed25519 public key from its X.509 (SubjectPublicKeyInfo) encoding.
 */
public class EdPublicKeyReader extends EdDSAPublicKey {

    public EdPublicKeyReader(X509EncodedKeySpec spec) throws InvalidKeySpecException {
        super(spec);
    }

    /** The 32 raw key bytes, as a Stellar account id encodes them. */
    public byte[] rawKeyBytes() {
        return getAbyte();
    }
}
