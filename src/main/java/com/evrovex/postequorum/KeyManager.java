package com.evrovex.postequorum;

/**
 * The key pair an SDK signs with.
 */
public interface KeyManager {

    byte[] serializePrivateKey();

    byte[] serializePublicKey();
}
