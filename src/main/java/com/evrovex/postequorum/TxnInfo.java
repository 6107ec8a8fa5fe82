/*
 * Read-only view of a mined transaction's receipt. Numeric fields come both as BigInteger and in a
 * Raw String form, and VoucherTest reads the data of the first log as the bought voucher's id.
 */
package com.evrovex.postequorum;

import java.math.BigInteger;
import java.util.List;

import org.web3j.protocol.core.methods.response.Log;

/**
 * What the node recorded for one transaction.
 */
public interface TxnInfo {

    String getTransactionHash();

    BigInteger getTransactionIndex();

    String getTransactionIndexRaw();

    String getBlockHash();

    BigInteger getBlockNumber();

    String getBlockNumberRaw();

    BigInteger getCumulativeGasUsed();

    String getCumulativeGasUsedRaw();

    BigInteger getGasUsed();

    String getGasUsedRaw();

    String getContractAddress();

    String getRoot();

    String getFrom();

    String getTo();

    List<Log> getLogs();
}
