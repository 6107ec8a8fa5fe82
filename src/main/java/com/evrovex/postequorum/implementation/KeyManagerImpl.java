package com.evrovex.postequorum.implementation;

import com.evrovex.postequorum.KeyManager;
import com.evrovex.postequorum.exceptions.NoSuchECDSAKeySupportException;

import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

/**
 * Holds one credential set; SDKFactory hands this same instance to every role object, so all of
 * them sign as one account.
 */
class KeyManagerImpl implements KeyManager {

    private Credentials credentials;

    /**
     * Default constructor automatically generate credential pair
     */
    KeyManagerImpl() {
        credentials = createCredentials();
    }

    /**
     * Constructor for reconstruct keyPair from private key bytes
     * @param pv Private key, ECDSA secp256k1 curve
     */
    KeyManagerImpl(byte[] pv) {
        credentials = createCredentialsFromPrivateKey(pv);
    }

    //Utility getter
    public Credentials getCredentials() {
        return credentials;
    }

    private static Credentials createCredentials()
    {

        ECKeyPair ekp;

        try {
            // Key generation throws checked exceptions; they reach callers as the unchecked
            // NoSuchECDSAKeySupportException.
            ekp = Keys.createEcKeyPair();
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new NoSuchECDSAKeySupportException(e);
        }

        return Credentials.create(ekp);

    }
    private static  Credentials createCredentialsFromPrivateKey(byte[] pv)
    {

        // The bytes become a 0x-prefixed hex string, e.g. {0x01, 0xff} gives "0x01ff", which is
        // parsed back as the key number.
        return Credentials.create(Numeric.toHexString(pv));

    }

    /**
     * @return The byte[] representation of the private key
     */
    @Override
    public byte[] serializePrivateKey() {
        // Minimal two's-complement form: a key with its top bit set gains a leading zero byte (33
        // bytes), and one with leading zero bytes comes out shorter than 32.
        return credentials.getEcKeyPair().getPrivateKey().toByteArray();
    }

    /**
     * @return The byte[] representation of the public key
     */
    @Override
    public byte[] serializePublicKey() {
        // Same minimal encoding, so the length varies with the value.
        return credentials.getEcKeyPair().getPublicKey().toByteArray();
    }
}
