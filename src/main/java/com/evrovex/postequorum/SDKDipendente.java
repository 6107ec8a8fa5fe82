package com.evrovex.postequorum;

import java.math.BigInteger;

/**
 * Calls of the employee role.
 */
public interface SDKDipendente {

    TxnInfo buyVoucher(byte[] productHash);

    TxnInfo reedemVoucher(BigInteger idVoucher);

    TxnInfo recoveryAmount();
}
