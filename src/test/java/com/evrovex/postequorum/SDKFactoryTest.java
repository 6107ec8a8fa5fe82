/*
 * Checks that SDKFactory produces a consistent key pair. Generated private keys differ from one
 * call to the next, each public key matches web3j's derivation from its private key, and a
 * supplied private key survives serialization.
 */
package com.evrovex.postequorum;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.evrovex.postequorum.implementation.SDKFactory;

import java.math.BigInteger;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.web3j.crypto.Sign;

class SDKFactoryTest {

    @Test
    void createSDKGeneratesAFreshKeyPair() {
        KeyManager key = SDKFactory.getInstance().createSDK().getKeyPair();
        BigInteger pv = new BigInteger(key.serializePrivateKey());

        assertEquals(Sign.publicKeyFromPrivate(pv), new BigInteger(key.serializePublicKey()));
        assertNotEquals(pv, new BigInteger(SDKFactory.getInstance().createSDK().getKeyPair().serializePrivateKey()));
    }

    @Test
    void createSDKFromPrivateKeyKeepsThatKeyEvenWithItsTopBitSet() {
        byte[] pv = new byte[32];
        Arrays.fill(pv, (byte) 0x8f);
        KeyManager key = SDKFactory.getInstance().createSDK(pv).getKeyPair();
        BigInteger expected = new BigInteger(1, pv);

        byte[] serialized = key.serializePrivateKey();
        // Filling every byte with 0x8f sets the top bit, so the serialized form needs a leading
        // zero byte, 33 bytes in all, for new BigInteger to read it back as the positive key
        // rather than a negative number.
        assertEquals(33, serialized.length);
        assertEquals(expected, new BigInteger(serialized));
        assertEquals(Sign.publicKeyFromPrivate(expected), new BigInteger(key.serializePublicKey()));
        // Feeding the 33-byte form back in must give the same bytes, so the extra sign byte does
        // not alter the key.
        assertArrayEquals(serialized, SDKFactory.getInstance().createSDK(serialized).getKeyPair().serializePrivateKey());
    }
}
