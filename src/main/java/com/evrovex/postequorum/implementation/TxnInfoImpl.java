/*
 * Wraps a web3j TransactionReceipt, which each state-changing call in the SDK role classes
 * returns, and exposes the receipt's fields through the TxnInfo interface. Every getter delegates
 * to the receipt, and nothing is copied or cached. The paired getters differ only in form: the
 * BigInteger ones decode the receipt's hex quantity, and the Raw ones return that hex string
 * unchanged.
 */
package com.evrovex.postequorum.implementation;

import com.evrovex.postequorum.TxnInfo;

import java.math.BigInteger;
import java.util.List;

import org.web3j.protocol.core.methods.response.Log;
import org.web3j.protocol.core.methods.response.TransactionReceipt;

class TxnInfoImpl implements TxnInfo {
    /**
     * Sole state, set once by the constructor and never reassigned in this class.
     */
    private TransactionReceipt tr;

    /**
     * Stores the receipt without a null check, so a null receipt only surfaces when a getter runs.
     */
    public TxnInfoImpl(TransactionReceipt tr) {
        this.tr = tr;
    }

    @Override
    public String getTransactionHash() {
        return tr.getTransactionHash();
    }

    /**
     * Decoded from the raw hex quantity, so a raw value of 0x1a yields 26.
     */
    @Override
    public BigInteger getTransactionIndex() {
        return tr.getTransactionIndex();
    }

    @Override
    public String getTransactionIndexRaw() {
        return tr.getTransactionIndexRaw();
    }

    @Override
    public String getBlockHash() {
        return tr.getBlockHash();
    }

    @Override
    public BigInteger getBlockNumber() {
        return tr.getBlockNumber();
    }

    @Override
    public String getBlockNumberRaw() {
        return tr.getBlockNumberRaw();
    }

    /**
     * Gas used by this and all earlier transactions in the same block, unlike getGasUsed, which
     * counts this transaction alone.
     */
    @Override
    public BigInteger getCumulativeGasUsed() {
        return tr.getCumulativeGasUsed();
    }

    @Override
    public String getCumulativeGasUsedRaw() {
        return tr.getCumulativeGasUsedRaw();
    }

    @Override
    public BigInteger getGasUsed() {
        return tr.getGasUsed();
    }

    @Override
    public String getGasUsedRaw() {
        return tr.getGasUsedRaw();
    }

    @Override
    public String getContractAddress() {
        return tr.getContractAddress();
    }

    @Override
    public String getRoot() {
        return tr.getRoot();
    }

    @Override
    public String getFrom() {
        return tr.getFrom();
    }

    @Override
    public String getTo() {
        return tr.getTo();
    }

    @Override
    public List<Log> getLogs() {
        return tr.getLogs();
    }

    /**
     * Labelled as TransactionReceipt, and it also prints status and logsBloom, which have no
     * getters here. Numeric fields appear in decimal, as the decoding getters return them.
     */
    @Override
    public String toString() {
        return "TransactionReceipt{"
                + "transactionHash='"
                + tr.getTransactionHash()
                + '\''
                + ", transactionIndex='"
                + tr.getTransactionIndex()
                + '\''
                + ", blockHash='"
                + tr.getBlockHash()
                + '\''
                + ", blockNumber='"
                + tr.getBlockNumber()
                + '\''
                + ", cumulativeGasUsed='"
                + tr.getCumulativeGasUsed()
                + '\''
                + ", gasUsed='"
                + tr.getGasUsed()
                + '\''
                + ", contractAddress='"
                + tr.getContractAddress()
                + '\''
                + ", root='"
                + tr.getRoot()
                + '\''
                + ", status='"
                + tr.getStatus()
                + '\''
                + ", from='"
                + tr.getFrom()
                + '\''
                + ", to='"
                + tr.getTo()
                + '\''
                + ", logs="
                + tr.getLogs()
                + ", logsBloom='"
                + tr.getLogsBloom()
                + '\''
                + '}';
    }
}
