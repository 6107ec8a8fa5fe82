package com.evrovex.postequorum.implementation;

import com.evrovex.postequorum.SDK;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Eagerly created singleton with no state, so every createSDK call yields an independent SDK.
 */
public final class SDKFactory {

    //Singleton
    private static final SDKFactory INSTANCE = new SDKFactory();

    private SDKFactory() {

    }

    public static SDKFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Create a new SDK random keys
     *
     * @return a SDK object
     */
    public SDK createSDK() {
        this.setupBouncyCastle();
        return create(new KeyManagerImpl());
    }

    /**
     * Create a new SDK from private key bytes
     *
     * @param pv ECDSA 256bit private key
     * @return a SDK object
     */
    public SDK createSDK(byte[] pv) {
        this.setupBouncyCastle();
        return create(new KeyManagerImpl(pv));
    }

    /**
     * The SDK and all three role objects share one KeyManagerImpl, so they all sign as the same
     * account.
     */
    private SDK create(KeyManagerImpl key) {
        return new SDKImpl(
                new SDKPosteImpl(key),
                new SDKMerchantImpl(key),
                new SDKDipendenteImpl(key),
                key
        );
    }

    /**
     * Only a provider registered as "BC" but of another class is replaced, at top priority; with
     * none registered nothing is added. Repeated calls are harmless.
     */
    private void setupBouncyCastle() {
        final Provider provider =
                Security.getProvider(BouncyCastleProvider.PROVIDER_NAME);
        if (provider == null) {
            return;
        }
        if (provider.getClass().equals(BouncyCastleProvider.class)) {
            return;
        }
        Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
        Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }
}
