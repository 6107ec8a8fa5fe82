package com.evrovex.postequorum.implementation;

import com.evrovex.postequorum.KeyManager;
import com.evrovex.postequorum.PW;
import com.evrovex.postequorum.SDK;
import com.evrovex.postequorum.SDKDipendente;
import com.evrovex.postequorum.SDKMerchant;
import com.evrovex.postequorum.SDKPoste;
import com.evrovex.postequorum.exceptions.TransactionFailedException;

import java.math.BigInteger;
import java.util.List;

import org.web3j.protocol.http.HttpService;
import org.web3j.quorum.Quorum;
import org.web3j.tuples.generated.Tuple2;
import org.web3j.tuples.generated.Tuple5;
import org.web3j.tx.gas.ContractGasProvider;
import org.web3j.tx.gas.StaticGasProvider;
import org.web3j.utils.Numeric;

/**
 * Bundles the three role objects and the key they share.
 */
class SDKImpl implements SDK {

    //Poste Quorum node URL
    private static final String NODE_URL = "http://localhost:23001";
    private static final String CONTRACT_ADDRESS = "0xd9BB94164F7F4fba06EBf3b863956D5FAf00a7e7"; //Contract

    private final Quorum quorum;
    private final KeyManagerImpl key;
    private final ContractGasProvider gasProvider;
    private final PW contract;
    private final SDKPoste poste;
    private final SDKMerchant merchant;
    private final SDKDipendente dipendente;

    /**
     * Builds its own node connection and contract handle besides the ones each role object
     * creates, so one SDK opens four HTTP services to the same node.
     */
    SDKImpl(
            SDKPoste poste,
            SDKMerchant merchant,
            SDKDipendente dipendente,
            KeyManagerImpl key)
    {
        //Init HTTP Service
        this.quorum = Quorum.build(new HttpService(NODE_URL));

        this.key = key;
        // Gas price 0 and gas limit 8,000,000, matching the role classes.
        this.gasProvider = new StaticGasProvider(BigInteger.ZERO, new BigInteger("8000000"));
        // Reads quorum, key and gasProvider, so it must follow their assignments.
        this.contract = getPosteContract();
        this.poste = poste;
        this.merchant = merchant;
        this.dipendente = dipendente;
    }

    @Override
    public KeyManager getKeyPair() {
        // Returns the shared instance itself, so callers see the very credentials the role objects
        // sign with.
        return key;
    }

    private PW getPosteContract()
    {
        return PW.load(CONTRACT_ADDRESS,
                quorum,
                key.getCredentials(),
                gasProvider);
    }

    /**
     * @return interface for Poste role function.
     */
    @Override
    public SDKPoste poste() {
        return poste;
    }

    /**
     * @return interface for Merchant role function.
     */
    @Override
    public SDKMerchant merchant() {
        return merchant;
    }

    /**
     * @return interface for Employee role function.
     */
    @Override
    public SDKDipendente dipendente() {
        return dipendente;
    }

    /**
     * @return The keccak256 of the concatenated product fields, as the contract computes it, in hex with 0x
     */
    @Override
    public String computeProductHash(String nomeProdotto, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs) {
        try {
            return Numeric.toHexString(contract.computeProductHash(nomeProdotto, pkMerchant, value, deadlineUnixTs).send());
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @return The tokens I hold
     */
    @Override
    public BigInteger myTokenBalance() {
        try {
            return contract.myTokenBalance().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @return A tuple of two value, the first is the number of my valorized vouchers, the second is the number of my redeemed ones
     */
    @Override
    public Tuple2<BigInteger, BigInteger> myVouchersBalance() {
        try {
            return contract.myVouchersBalance().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @return The ids of the vouchers I own
     */
    @Override
    public List<BigInteger> myVouchersList() {
        try {
            return contract.myVouchersList().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @return The product name, uri, value, deadline and merchant of the voucher
     */
    @Override
    public Tuple5<String, String, BigInteger, BigInteger, String> voucherMetadata(BigInteger idVoucher) {
        try {
            return contract.voucherMetadata(idVoucher).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }
}
