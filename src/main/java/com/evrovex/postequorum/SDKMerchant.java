/*
 * Merchant-side calls: read the vouchers it emitted, as a count pair or as an id list, and ask
 * settlement of one.
 */
package com.evrovex.postequorum;

import java.math.BigInteger;
import java.util.List;

import org.web3j.tuples.generated.Tuple2;

/**
 * Calls of the merchant role.
 */
public interface SDKMerchant {

    Tuple2<BigInteger, BigInteger> myEmittedVouchersBalance();

    List<BigInteger> myEmittedVouchersList();

    TxnInfo askSettelment(BigInteger idVoucher);
}
