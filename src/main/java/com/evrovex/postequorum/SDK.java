package com.evrovex.postequorum;

import java.math.BigInteger;
import java.util.List;

import org.web3j.tuples.generated.Tuple2;
import org.web3j.tuples.generated.Tuple5;

/**
 * Entry point of the SDK: the key it signs with, the three roles and the calls every user has.
 */
public interface SDK {

    KeyManager getKeyPair();

    SDKPoste poste();

    SDKMerchant merchant();

    SDKDipendente dipendente();

    String computeProductHash(String nomeProdotto, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs);

    BigInteger myTokenBalance();

    Tuple2<BigInteger, BigInteger> myVouchersBalance();

    List<BigInteger> myVouchersList();

    Tuple5<String, String, BigInteger, BigInteger, String> voucherMetadata(BigInteger idVoucher);
}
