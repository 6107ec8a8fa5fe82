package com.evrovex.postequorum.implementation;

import com.evrovex.postequorum.PW;
import com.evrovex.postequorum.SDKPoste;
import com.evrovex.postequorum.TxnInfo;
import com.evrovex.postequorum.exceptions.TransactionFailedException;

import java.math.BigInteger;
import java.util.List;

import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.protocol.http.HttpService;
import org.web3j.quorum.Quorum;
import org.web3j.tx.gas.ContractGasProvider;
import org.web3j.tx.gas.StaticGasProvider;
import org.web3j.utils.Numeric;

/**
 * Calls for the SDKPoste interface: admin transactions return a TxnInfo and read calls return
 * values directly; every failure becomes TransactionFailedException.
 */
class SDKPosteImpl implements SDKPoste {

    //Poste Quorum node URL
    private static final String NODE_URL = "http://localhost:23001";
    private static final String CONTRACT_ADDRESS = "0xd9BB94164F7F4fba06EBf3b863956D5FAf00a7e7"; //Contract

    private final Quorum quorum;
    private final KeyManagerImpl key;
    private final ContractGasProvider gasProvider;
    private final PW contract;

    /**
     * Opens its own node connection; the contract handle is loaded once here and reused for every
     * call.
     */
    SDKPosteImpl(KeyManagerImpl key) {
        //Init HTTP Service
        this.quorum = Quorum.build(new HttpService(NODE_URL));

        this.key = key;
        // Gas price 0 and gas limit 8,000,000 for every transaction.
        this.gasProvider = new StaticGasProvider(BigInteger.ZERO, new BigInteger("8000000"));
        // Reads quorum, key and gasProvider, so it must come after them.
        this.contract = getPosteContract();
    }

    private PW getPosteContract()
    {
        return PW.load(
                CONTRACT_ADDRESS, quorum, key.getCredentials(), gasProvider
        );
    }

    /**
     * Start the contract, need the adminEmployer role
     *
     * @return TxnInfo
     */
    @Override
    public TxnInfo startContract() {
        TransactionReceipt tr;
        try {
            // Any failure, whatever its cause, is rethrown with the original as the cause, and no
            // receipt is returned.
            tr = contract.startContract().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * Stop the contract, need the adminEmployer role
     *
     * @return TxnInfo
     */
    @Override
    public TxnInfo endContract() {
        TransactionReceipt tr;
        try {
            tr = contract.endContract().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * Add a merchantAddress to the Merchant protocol, need adminEmployer role
     *
     * @param to The merchant account address
     * @return TxnInfo
     */
    @Override
    public TxnInfo setMerchant(String to) {
        TransactionReceipt tr;
        try {
            // The address string is passed as given; if anything rejects it, that happens inside
            // the try and is wrapped like any other error.
            tr = contract.setMerchant(to).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * Add a EmployeeAddress to the Employee protocol, need adminEmployer role
     *
     * @param to The employee account address
     * @return TxnInfo
     */
    @Override
    public TxnInfo setEmployee(String to) {
        TransactionReceipt tr;
        try {
            // Same rule as setMerchant: the address goes through unchanged.
            tr = contract.setEmployee(to).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * The given address is set as the company. Need adminEmployer role
     *
     * @param to The company account address
     * @return TxnInfo
     */
    @Override
    public TxnInfo setCompany(String to) {
        TransactionReceipt tr;

        try {
            // Same rule as setMerchant: the address goes through unchanged.
            tr = contract.setCompany(to).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * Set the product that the merchant has entered. Last parameter is the quantity of the product available. Need adminEmployer role
     *
     * @param nomeProdotto   The product name, is not an unique field
     * @param pkMerchant     The address of the merchant who offers the product
     * @param value          The value of the product
     * @param deadlineUnixTs The expiration date expressed by the EPOCH Unix standard
     * @param qt             The quantity of the product available
     * @return Txn Info
     */
    @Override
    public TxnInfo setCounterProduct(String nomeProdotto, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs, BigInteger qt) {
        TransactionReceipt tr;
        try {
            // Values go in this order; value, deadlineUnixTs and qt are all BigInteger, so
            // swapping them still compiles.
            tr = contract.setCounterProduct(nomeProdotto, pkMerchant, value, deadlineUnixTs, qt).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * This call will set up a voucher. Need adminEmployer role
     *
     * @param productHash    The keccak256 of concatenated Product fields
     * @param nomeProdotto   The product name, is not an unique field
     * @param uri            The voucher hash
     * @param pkMerchant     The address of the merchant who offers the product
     * @param value          The value of the product
     * @param deadlineUnixTs The expiration date expressed by the EPOCH Unix standard
     * @return TxnInfo
     */
    @Override
    public TxnInfo mintVoucher(byte[] productHash, String nomeProdotto, String uri, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs) {
        TransactionReceipt tr;
        try {
            // Order follows the signature; nomeProdotto, uri and pkMerchant are all String, and
            // value and deadlineUnixTs are both BigInteger, so a swap still compiles.
            tr = contract.mintVoucher(productHash, nomeProdotto, uri, pkMerchant, value, deadlineUnixTs).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * With this function Admin give a user the specified amount of tokens. Need adminEmployer role
     *
     * @param to        The beneficiary of the operation
     * @param value     The amount of tokens
     * @param userKind the integer relative to the role of the beneficiary
     * @return TxnInfo
     */
    @Override
    public TxnInfo mintToken(String to, BigInteger value, BigInteger userKind) {
        TransactionReceipt tr;
        try {
            // value and userKind are both BigInteger, so swapping them still compiles.
            tr = contract.mintToken(to, value, userKind).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * @return The total amount of tokens.
     */
    @Override
    public BigInteger totalToken() {
        try {
            // Read call: the value is returned directly, not as a TxnInfo; failures are wrapped
            // the same way.
            return contract.totalToken().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @return number of voucher
     */
    @Override
    public BigInteger totalVoucher() {
        try {
            // Same as totalToken: the value comes back directly.
            return contract.totalVoucher().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @param productHash The keccak256 of concatenated Product fields
     * @return The quantity of the product still available
     */
    @Override
    public BigInteger getCounterProduct(byte[] productHash) {
        try {
            return contract.getCounterProduct(productHash).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @param merchant The 20 bytes of the merchant account address
     * @return The ids of the merchant's vouchers still valueless
     */
    @Override
    public List<BigInteger> getStore(byte[] merchant) {
        try {
            return contract.getStore(Numeric.toHexString(merchant)).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @param productHash The keccak256 of concatenated Product fields
     * @return Whether the product is registered
     */
    @Override
    public Boolean getProductHashContainer(byte[] productHash) {
        try {
            return contract.getProductHashContainer(productHash).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * @return The list of the voucher for which it is necessary to carry out the transaction.
     */
    @Override
    public List<BigInteger> getSettlementList() {
        try {
            // The whole list arrives in one response and is returned as received.
            return contract.getSettlementList().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }

    /**
     * This function carries out the payment of the vouchers.
     *
     * @param idVoucher The identifier of the voucher to process
     * @return TxnInfo
     */
    @Override
    public TxnInfo burnSettlement(BigInteger idVoucher) {
        TransactionReceipt tr;
        try {
            // On success the receipt is wrapped as is.
            tr = contract.burnSettlement(idVoucher).send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
        return new TxnInfoImpl(tr);
    }

    /**
     * @return The list of the vouchers already paid and burned.
     */
    @Override
    public List<BigInteger> getSettledList() {
        try {
            return contract.getSettledList().send();
        } catch (Exception e) {
            throw new TransactionFailedException(e);
        }
    }
}
