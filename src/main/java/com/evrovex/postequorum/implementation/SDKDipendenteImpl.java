package com.evrovex.postequorum.implementation;

import com.evrovex.postequorum.PW;
import com.evrovex.postequorum.SDKDipendente;
import com.evrovex.postequorum.TxnInfo;
import com.evrovex.postequorum.exceptions.TransactionFailedException;

import java.math.BigInteger;

import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.http.HttpService;
import org.web3j.quorum.Quorum;
import org.web3j.tx.gas.ContractGasProvider;
import org.web3j.tx.gas.StaticGasProvider;

/**
 * Calls for the SDKDipendente interface, signed with the shared key; every failure is rethrown as
 * TransactionFailedException.
 */
class SDKDipendenteImpl implements SDKDipendente {

    //Poste Quorum node URL
    private static final String NODE_URL = "http://localhost:23001";
    /**
     * Node URL and contract address are repeated in every role class and in SDKImpl; changing one
     * copy alone points only that class elsewhere.
     */
    private static final String CONTRACT_ADDRESS = "0xd9BB94164F7F4fba06EBf3b863956D5FAf00a7e7"; //Contract

    private final Quorum quorum;
    private final KeyManagerImpl key;
    private final ContractGasProvider gasProvider;
    private final PW contract;

    public SDKDipendenteImpl(KeyManagerImpl key) {
        //Init HTTP Service
        this.quorum = Quorum.build(new HttpService(NODE_URL));

        this.key = key;
        // Gas price 0 and gas limit 8,000,000 for every transaction sent through this handle.
        this.gasProvider = new StaticGasProvider(BigInteger.ZERO, new BigInteger("8000000"));
        // Reads quorum, key and gasProvider, so it must stay after those assignments.
        this.contract = getPosteContract();
    }

    private PW getPosteContract()
    {
        return PW.load(
                CONTRACT_ADDRESS, quorum, key.getCredentials(), gasProvider
        );
    }

    /**
     * Permette all'utente di acquistare un voucher ad un certo valore. Può essere chiamata solo dall'impiegato.
     * An employee can call this method to buy a valueless voucher at a certain price. At the end of the transaction he will receive an id that
     * uniquely identifies it on the blockchain.
     *
     * @param productHash The keccak256 of concatenated Product fields
     * @return TxnInfo
     */
    @Override
    public TxnInfo buyVoucher(byte[] productHash) {
        TransactionReceipt tr;
        try {
            // The whole call, argument encoding included, is inside the try, so any failure
            // reaches the caller as TransactionFailedException and no receipt is returned.
            tr = contract.buyVoucher(productHash).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }

        return new TxnInfoImpl(tr);
    }

    /**
     * A user can call this method to redeem a voucher.
     *
     * @param idVoucher The id for which the transaction will be performed
     * @return TxnInfo
     */
    @Override
    public TxnInfo reedemVoucher(BigInteger idVoucher) {
        TransactionReceipt tr;
        try {
            // Same wrapping rule; on success the receipt is wrapped as is.
            tr = contract.reedemVoucher(idVoucher).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * This function allows a user to retrieve the money on a voucher that has not been disbursed yet only if the validity has expired.
     *
     * @return TxnInfo
     */
    @Override
    public TxnInfo recoveryAmount() {
        TransactionReceipt tr;
        try {
            // Takes no arguments; the signing account is the only input sent.
            tr = contract.recoveryAmount().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }
}
