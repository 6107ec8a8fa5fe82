/*
 * Operator calls that open and close the contract, grant roles, register products, mint vouchers
 * and tokens, settle vouchers and read totals and lists. Writes return the node's TxnInfo.
 */
package com.evrovex.postequorum;

import java.math.BigInteger;
import java.util.List;

/**
 * Calls of the operator (adminEmployer) role.
 */
public interface SDKPoste {

    TxnInfo startContract();

    TxnInfo endContract();

    TxnInfo setMerchant(String to);

    TxnInfo setEmployee(String to);

    TxnInfo setCompany(String to);

    TxnInfo setCounterProduct(String nomeProdotto, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs, BigInteger qt);

    TxnInfo mintVoucher(byte[] productHash, String nomeProdotto, String uri, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs);

    TxnInfo mintToken(String to, BigInteger value, BigInteger userKind);

    BigInteger totalToken();

    BigInteger totalVoucher();

    BigInteger getCounterProduct(byte[] productHash);

    /**
     * Takes the merchant's address as raw bytes, which VoucherTest obtains by decoding the 0x hex
     * address.
     */
    List<BigInteger> getStore(byte[] merchant);

    Boolean getProductHashContainer(byte[] productHash);

    List<BigInteger> getSettlementList();

    TxnInfo burnSettlement(BigInteger idVoucher);

    List<BigInteger> getSettledList();
}
