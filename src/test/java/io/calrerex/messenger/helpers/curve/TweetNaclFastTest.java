/*
 * Seals a message with libsodium's crypto_box_seal, then opens it as TweetNaclFast's Box must. The
 * first 32 bytes are the sender's one-time public key and the rest is the box. The nonce is a
 * 24-byte Blake2b hash of that key followed by the recipient's key. Opening with another key
 * pair's secret key gives null.
 */
package io.calrerex.messenger.helpers.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.libsodium.jni.Sodium;

import app.webbridge.Blake2b;

/** A sealed box made as libsodium makes it opens with Box and the Blake2b nonce, as CurveEncryption opens it. */
public class TweetNaclFastTest {

    @Test
    public void aSealedBoxOpensForItsRecipientOnly() {
        TweetNaclFast.Box.KeyPair recipient = TweetNaclFast.Box.keyPair();
        byte[] plain = "kyc payload".getBytes(StandardCharsets.UTF_8);
        // The sealed output is longer than the message by crypto_box_sealbytes, the room for the
        // one-time key and the tag.
        byte[] sealed = new byte[plain.length + Sodium.crypto_box_sealbytes()];
        Sodium.crypto_box_seal(sealed, plain, plain.length, recipient.getPublicKey());

        byte[] ephemeral = Arrays.copyOfRange(sealed, 0, 32);
        byte[] box = Arrays.copyOfRange(sealed, 32, sealed.length);
        Blake2b nonceHash = Blake2b.Factory.create(24);
        // The order matters: the one-time key is hashed first, then the recipient's public key.
        nonceHash.update(ephemeral);
        nonceHash.update(recipient.getPublicKey());
        byte[] nonce = nonceHash.digest();

        assertArrayEquals(plain, new TweetNaclFast.Box(ephemeral, recipient.getSecretKey()).open(box, nonce));
        // A fresh key pair's secret key fails the box's check, so open returns null rather than
        // bytes.
        assertNull(new TweetNaclFast.Box(ephemeral, TweetNaclFast.Box.keyPair().getSecretKey()).open(box, nonce));
    }
}
