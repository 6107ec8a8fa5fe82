/*
 * Drives one voucher from start to settlement on a live node. The admin opens the contract,
 * registers a fresh merchant and employee and a one-piece product, then mints its voucher and the
 * employee's tokens. The employee then buys and redeems the voucher, the merchant asks settlement
 * and the admin burns it, with each TxnInfo and the lists printed in between.
 */
package com.evrovex.postequorum;

import com.evrovex.postequorum.implementation.SDKFactory;

import java.math.BigInteger;

import org.web3j.crypto.Keys;
import org.web3j.utils.Numeric;

/**
 * Runs one voucher through its life against the node: the admin's private key is the only argument.
 */
public class Example {

    public static void main(String[] args) {
        // args[0] is the admin key in hex. The other two SDKs get freshly generated keys, so their
        // accounts hold no role until the admin grants one.
        SDK admin = SDKFactory.getInstance().createSDK(Numeric.hexStringToByteArray(args[0]));
        SDK merchant = SDKFactory.getInstance().createSDK();
        SDK employee = SDKFactory.getInstance().createSDK();
        String merchantAddress = address(merchant);
        BigInteger value = BigInteger.valueOf(25);
        // The deadline is now in Unix seconds plus 30 days (30 × 86400 = 2,592,000 s), so the
        // voucher is not yet past its deadline when it is redeemed during the run.
        BigInteger deadline = BigInteger.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400);

        print("startContract", admin.poste().startContract());
        print("setMerchant", admin.poste().setMerchant(merchantAddress));
        print("setEmployee", admin.poste().setEmployee(address(employee)));
        print("setCounterProduct", admin.poste().setCounterProduct("Pizza", merchantAddress, value, deadline, BigInteger.ONE));
        String hash = admin.computeProductHash("Pizza", merchantAddress, value, deadline);
        System.out.println("product hash: " + hash);
        byte[] productHash = Numeric.hexStringToByteArray(hash);
        print("mintVoucher", admin.poste().mintVoucher(productHash, "Pizza", "ipfs://pizza", merchantAddress, value, deadline));
        print("mintToken", admin.poste().mintToken(address(employee), value, BigInteger.ONE));
        System.out.println("total tokens: " + admin.poste().totalToken() + ", vouchers: " + admin.poste().totalVoucher());

        TxnInfo bought = employee.dipendente().buyVoucher(productHash);
        print("buyVoucher", bought);
        // The voucher id is read from the data of the first log emitted by the buy.
        BigInteger id = Numeric.toBigInt(bought.getLogs().get(0).getData());
        System.out.println("bought voucher " + id + "; merchant's emitted vouchers (valueless, valorized): "
                + merchant.merchant().myEmittedVouchersBalance());
        print("reedemVoucher", employee.dipendente().reedemVoucher(id));
        print("askSettelment", merchant.merchant().askSettelment(id));
        System.out.println("settlement list: " + admin.poste().getSettlementList());
        print("burnSettlement", admin.poste().burnSettlement(id));
        System.out.println("settlement list: " + admin.poste().getSettlementList() + ", settled list: "
                + admin.poste().getSettledList() + ", total tokens: " + admin.poste().totalToken());
    }

    private static String address(SDK sdk) {
        // Derives the account address from the public key, read as a BigInteger, and adds the 0x
        // prefix that the calls take.
        return Numeric.prependHexPrefix(Keys.getAddress(new BigInteger(sdk.getKeyPair().serializePublicKey())));
    }

    private static void print(String call, TxnInfo info) {
        System.out.println(call + ": " + info);
    }
}
