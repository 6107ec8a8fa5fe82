package com.evrovex.postequorum.implementation;

import com.evrovex.postequorum.PW;
import com.evrovex.postequorum.SDKMerchant;
import com.evrovex.postequorum.TxnInfo;
import com.evrovex.postequorum.exceptions.TransactionFailedException;

import java.math.BigInteger;
import java.util.List;

import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.http.HttpService;
import org.web3j.quorum.Quorum;
import org.web3j.tuples.generated.Tuple2;
import org.web3j.tx.gas.ContractGasProvider;
import org.web3j.tx.gas.StaticGasProvider;

/**
 * Calls for the SDKMerchant interface, signed with the shared key; every failure is rethrown as
 * TransactionFailedException.
 */
class SDKMerchantImpl implements SDKMerchant {

    //Poste Quorum node URL
    private static final String NODE_URL = "http://localhost:23001";
    private static final String CONTRACT_ADDRESS = "0xd9BB94164F7F4fba06EBf3b863956D5FAf00a7e7"; //Contract

    private final Quorum quorum;
    private final KeyManagerImpl key;
    private final ContractGasProvider gasProvider;
    private final PW contract;

    public SDKMerchantImpl(KeyManagerImpl key) {
        //Init HTTP Service
        this.quorum = Quorum.build(new HttpService(NODE_URL));

        this.key = key;
        // Gas price 0 and gas limit 8,000,000 for every transaction sent through this handle.
        this.gasProvider = new StaticGasProvider(BigInteger.ZERO, new BigInteger("8000000"));
        this.contract = getPosteContract();
    }

    private PW getPosteContract()
    {
        return PW.load(
                CONTRACT_ADDRESS, quorum, key.getCredentials(), gasProvider
        );
    }

    /**
     * @return A tuple of two value, the first is the number of valueless voucher I've created, the second is the number of valorized one
     */
    @Override
    public Tuple2<BigInteger, BigInteger> myEmittedVouchersBalance() {
        try {
            // Read call: the tuple is returned directly rather than as a TxnInfo, and transport
            // errors are wrapped as well.
            return contract.myEmittedVouchersBalance().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * This could be an expensive function, be aware that this function could require some seconds to end
     *
     * @return A list of ids of vouchers I have emitted. Is an attestation that I've created this vouchers
     */
    @Override
    public List<BigInteger> myEmittedVouchersList() {
        try {
            // The whole list arrives in one response, so its size grows with the number of
            // vouchers emitted.
            return contract.myEmittedVouchersList().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * A user can call this method to ask the settlement of a voucher.
     *
     * @param idVoucher The id for which the transaction will be performed
     * @return TxnInfo
     */
    @Override
    public TxnInfo askSettelment(BigInteger idVoucher) {
        TransactionReceipt tr;
        try {
            // On failure no receipt is returned; on success the receipt is wrapped as is.
            tr = contract.askSettelment(idVoucher).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }
}
