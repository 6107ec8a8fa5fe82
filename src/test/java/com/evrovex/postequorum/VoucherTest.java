/*
 * Tests each contract rule end to end through the SDK: one admin SDK does the operator work, while
 * fresh SDKs act as merchants, employees or accounts without a role. All tests share one contract
 * whose state carries over, so each test builds its own Product with fresh accounts and compares
 * totals taken before and after, never absolute counts. Refusals by the contract are expected as
 * TransactionFailedException.
 */
package com.evrovex.postequorum;

import static java.math.BigInteger.ONE;
import static java.math.BigInteger.TWO;
import static java.math.BigInteger.ZERO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evrovex.postequorum.exceptions.TransactionFailedException;
import com.evrovex.postequorum.implementation.SDKFactory;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.tuples.generated.Tuple2;
import org.web3j.tuples.generated.Tuple5;
import org.web3j.utils.Numeric;

/**
 * Runs against the stand-in node started by test.sh, whose admin key is in ADMIN_KEY.
 */
class VoucherTest {

    /**
     * Every test and every Product uses this one admin, so its role grants and mints accumulate
     * across tests.
     */
    static final SDK admin = SDKFactory.getInstance().createSDK(Numeric.hexStringToByteArray(System.getenv("ADMIN_KEY")));
    static final BigInteger VALUE = BigInteger.TEN;
    /**
     * These are the userKind values that mintToken takes. A company account is refused as kind 1
     * but accepted as kind 3.
     */
    static final BigInteger EMPLOYEE = ONE;
    static final BigInteger COMPANY = BigInteger.valueOf(3);
    /**
     * Unix seconds a day ahead and an hour back, both fixed when the class loads. PAST yields a
     * voucher whose deadline has already gone by when it is bought.
     */
    static final BigInteger FUTURE = BigInteger.valueOf(System.currentTimeMillis() / 1000 + 86400);
    static final BigInteger PAST = BigInteger.valueOf(System.currentTimeMillis() / 1000 - 3600);

    /**
     * Gives the 0x-prefixed lowercase address that voucherMetadata's merchant field is compared
     * with.
     */
    static String address(SDK sdk) {
        return Numeric.prependHexPrefix(Keys.getAddress(new BigInteger(sdk.getKeyPair().serializePublicKey())));
    }

    /** A fresh merchant and employee, and a product of the merchant's registered with qt pieces. */
    static class Product {
        final SDK merchant = SDKFactory.getInstance().createSDK();
        final SDK employee = SDKFactory.getInstance().createSDK();
        /**
         * The nanoTime suffix, together with the fresh merchant, gives every Product its own hash
         * in the shared contract.
         */
        final String name = "product " + System.nanoTime();
        final BigInteger deadline;
        final byte[] hash;

        /**
         * The roles must be granted before setCounterProduct, which the contract refuses for an
         * unregistered merchant. The hash is asked of the contract itself, so it matches the
         * registered one.
         */
        Product(BigInteger deadline, int qt) {
            this.deadline = deadline;
            admin.poste().setMerchant(address(merchant));
            admin.poste().setEmployee(address(employee));
            admin.poste().setCounterProduct(name, address(merchant), VALUE, deadline, BigInteger.valueOf(qt));
            hash = Numeric.hexStringToByteArray(admin.computeProductHash(name, address(merchant), VALUE, deadline));
        }

        /**
         * Taking totalVoucher right after the mint as the new id relies on ids following the
         * running total, which mintVoucherOffersValuelessVouchersInTheMerchantsStore checks.
         */
        BigInteger mint() {
            admin.poste().mintVoucher(hash, name, "uri of " + name, address(merchant), VALUE, deadline);
            return admin.poste().totalVoucher();
        }

        /** Gives the employee the voucher's value and buys; returns the id the buy's log holds. */
        BigInteger buy() {
            // The minted VALUE covers the voucher's value; the buy then spends it all.
            admin.poste().mintToken(address(employee), VALUE, EMPLOYEE);
            return Numeric.toBigInt(employee.dipendente().buyVoucher(hash).getLogs().get(0).getData());
        }
    }

    @BeforeAll
    static void start() {
        // Runs once before all tests, and the contract stays started except inside
        // endContractStopsBuyingUntilStartContract.
        admin.poste().startContract();
    }

    @Test
    void endContractStopsBuyingUntilStartContract() {
        Product p = new Product(FUTURE, 1);
        BigInteger id = p.mint();
        admin.poste().mintToken(address(p.employee), VALUE, EMPLOYEE);
        // The employee already holds tokens and a minted voucher, so the next buy can fail only
        // because the contract has ended.
        admin.poste().endContract();
        try {
            assertThrows(TransactionFailedException.class, () -> p.employee.dipendente().buyVoucher(p.hash));
        } finally {
            // Placed in finally so that a failed assertion still restarts the contract for the
            // other tests.
            admin.poste().startContract();
        }
        assertEquals(id, Numeric.toBigInt(p.employee.dipendente().buyVoucher(p.hash).getLogs().get(0).getData()));
    }

    @Test
    void setMerchantAndSetCounterProductRegisterTheProduct() {
        String merchant = address(SDKFactory.getInstance().createSDK());
        byte[] hash = Numeric.hexStringToByteArray(admin.computeProductHash("p", merchant, VALUE, FUTURE));
        // Before setMerchant, the product can be neither registered nor minted, and
        // getProductHashContainer does not know the hash.
        assertThrows(TransactionFailedException.class, () -> admin.poste().setCounterProduct("p", merchant, VALUE, FUTURE, TWO));
        assertFalse(admin.poste().getProductHashContainer(hash));
        assertThrows(TransactionFailedException.class, () -> admin.poste().mintVoucher(hash, "p", "u", merchant, VALUE, FUTURE));

        admin.poste().setMerchant(merchant);
        admin.poste().setCounterProduct("p", merchant, VALUE, FUTURE, TWO);
        assertTrue(admin.poste().getProductHashContainer(hash));
        assertEquals(TWO, admin.poste().getCounterProduct(hash));
    }

    @Test
    void mintTokenNeedsTheRoleSetEmployeeOrSetCompanyGave() {
        String employee = address(SDKFactory.getInstance().createSDK());
        String company = address(SDKFactory.getInstance().createSDK());
        assertThrows(TransactionFailedException.class, () -> admin.poste().mintToken(employee, VALUE, EMPLOYEE));
        assertThrows(TransactionFailedException.class, () -> admin.poste().mintToken(company, VALUE, COMPANY));

        admin.poste().setEmployee(employee);
        admin.poste().setCompany(company);
        // The kind must match the role granted, so a company account cannot receive tokens as an
        // employee.
        assertThrows(TransactionFailedException.class, () -> admin.poste().mintToken(company, VALUE, EMPLOYEE));
        BigInteger total = admin.poste().totalToken();
        admin.poste().mintToken(employee, VALUE, EMPLOYEE);
        admin.poste().mintToken(company, VALUE, COMPANY);
        // Measured against the total read earlier, since other tests also mint: two mints of 10
        // raise it by 20.
        assertEquals(total.add(VALUE).add(VALUE), admin.poste().totalToken());
    }

    @Test
    void computeProductHashIsTheKeccakOfThePackedFields() {
        String merchant = address(SDKFactory.getInstance().createSDK());
        // The è takes two bytes in UTF-8, so the name is 6 bytes for 5 chars and the buffer is
        // sized from the encoded bytes.
        byte[] name = "caffè".getBytes(StandardCharsets.UTF_8);
        // Keccak-256 (Hash.sha3) of the name bytes, the 20 address bytes and two 32-byte
        // big-endian numbers laid end to end with no length prefixes: 6 + 20 + 32 + 32 = 90 bytes.
        byte[] packed = ByteBuffer.allocate(name.length + 84).put(name).put(Numeric.hexStringToByteArray(merchant))
                .put(Numeric.toBytesPadded(VALUE, 32)).put(Numeric.toBytesPadded(FUTURE, 32)).array();

        assertEquals(Numeric.toHexString(Hash.sha3(packed)), admin.computeProductHash("caffè", merchant, VALUE, FUTURE));
    }

    @Test
    void mintVoucherOffersValuelessVouchersInTheMerchantsStore() {
        Product p = new Product(FUTURE, 2);
        BigInteger total = admin.poste().totalVoucher();
        BigInteger first = p.mint();
        BigInteger second = p.mint();
        byte[] merchant = Numeric.hexStringToByteArray(address(p.merchant));
        assertEquals(total.add(TWO), second);
        assertEquals(new Tuple5<>(p.name, "uri of " + p.name, VALUE, FUTURE, address(p.merchant)), p.employee.voucherMetadata(first));
        assertEquals(List.of(first, second), p.merchant.merchant().myEmittedVouchersList());
        assertEquals(List.of(first, second), admin.poste().getStore(merchant));
        // Both new vouchers sit in the first count. After one buy the pair becomes (1, 1), and the
        // bought voucher leaves the store.
        assertEquals(new Tuple2<>(TWO, ZERO), p.merchant.merchant().myEmittedVouchersBalance());

        p.buy();
        assertEquals(List.of(second), admin.poste().getStore(merchant));
        assertEquals(new Tuple2<>(ONE, ONE), p.merchant.merchant().myEmittedVouchersBalance());
    }

    @Test
    void buyVoucherTakesTheLowestValuelessVoucherAndItsTxnInfoTellsIt() {
        Product p = new Product(FUTURE, 1);
        // Two vouchers are minted on a one-piece product, and the buy must take the lower id.
        BigInteger first = p.mint();
        p.mint();
        admin.poste().mintToken(address(p.employee), VALUE, EMPLOYEE);
        TxnInfo info = p.employee.dipendente().buyVoucher(p.hash);

        assertEquals(first, Numeric.toBigInt(info.getLogs().get(0).getData()));
        assertEquals(address(p.employee), info.getFrom());
        // The expected recipient is a fixed lowercase hex literal, so getTo must return it in that
        // case.
        assertEquals("0xd9bb94164f7f4fba06ebf3b863956d5faf00a7e7", info.getTo());
        assertEquals(66, info.getTransactionHash().length());
        assertTrue(info.getBlockNumber().signum() > 0);
        assertEquals(List.of(first), p.employee.myVouchersList());
        // The single piece is gone, so a second buy is refused even with fresh tokens and a
        // voucher still minted.
        assertEquals(ZERO, admin.poste().getCounterProduct(p.hash));
        admin.poste().mintToken(address(p.employee), VALUE, EMPLOYEE);
        assertThrows(TransactionFailedException.class, () -> p.employee.dipendente().buyVoucher(p.hash));
    }

    @Test
    void reedemVoucherOnlyOnceAndOnlyByItsOwner() {
        Product p = new Product(FUTURE, 1);
        p.mint();
        BigInteger id = p.buy();
        assertEquals(new Tuple2<>(ONE, ZERO), p.employee.myVouchersBalance());
        assertThrows(TransactionFailedException.class, () -> p.merchant.dipendente().reedemVoucher(id));

        p.employee.dipendente().reedemVoucher(id);
        // Redeeming moves the voucher from the first count of the pair to the second, and a second
        // redeem is refused.
        assertEquals(new Tuple2<>(ZERO, ONE), p.employee.myVouchersBalance());
        assertThrows(TransactionFailedException.class, () -> p.employee.dipendente().reedemVoucher(id));
    }

    @Test
    void askSettelmentAndBurnSettlementPayARedeemedVoucher() {
        Product p = new Product(FUTURE, 1);
        p.mint();
        BigInteger id = p.buy();
        // Settlement is refused while the voucher is only bought, and refused to the employee even
        // after redeeming. Only the merchant of a redeemed voucher succeeds.
        assertThrows(TransactionFailedException.class, () -> p.merchant.merchant().askSettelment(id));
        p.employee.dipendente().reedemVoucher(id);
        assertThrows(TransactionFailedException.class, () -> p.employee.merchant().askSettelment(id));

        p.merchant.merchant().askSettelment(id);
        assertTrue(admin.poste().getSettlementList().contains(id));
        BigInteger total = admin.poste().totalToken();
        admin.poste().burnSettlement(id);
        // Burning removes the voucher's VALUE from the token total and moves its id from the
        // settlement list to the settled list. Burning twice is refused.
        assertEquals(total.subtract(VALUE), admin.poste().totalToken());
        assertFalse(admin.poste().getSettlementList().contains(id));
        assertTrue(admin.poste().getSettledList().contains(id));
        assertThrows(TransactionFailedException.class, () -> admin.poste().burnSettlement(id));
    }

    @Test
    void aVoucherPastItsDeadlineIsNotRedeemedButRecovered() {
        Product p = new Product(PAST, 1);
        p.mint();
        BigInteger id = p.buy();
        // The buy spent the whole VALUE, so the balance stays 0 until recoveryAmount returns it,
        // because redeeming past the deadline is refused.
        assertEquals(ZERO, p.employee.myTokenBalance());
        assertThrows(TransactionFailedException.class, () -> p.employee.dipendente().reedemVoucher(id));

        p.employee.dipendente().recoveryAmount();
        assertEquals(VALUE, p.employee.myTokenBalance());
        assertThrows(TransactionFailedException.class, () -> p.employee.dipendente().recoveryAmount());
    }

    @Test
    void callsTheContractRefusesEndInTransactionFailedException() {
        SDK other = SDKFactory.getInstance().createSDK();
        assertThrows(TransactionFailedException.class, () -> other.poste().startContract());
        assertThrows(TransactionFailedException.class, () -> other.poste().setMerchant(address(other)));
        Product p = new Product(FUTURE, 1);
        p.mint();
        // The employee holds no tokens yet, so the buy is refused. Even with tokens, a hash one
        // byte short is refused too.
        assertThrows(TransactionFailedException.class, () -> p.employee.dipendente().buyVoucher(p.hash));
        admin.poste().mintToken(address(p.employee), VALUE, EMPLOYEE);
        assertThrows(TransactionFailedException.class, () -> p.employee.dipendente().buyVoucher(Arrays.copyOf(p.hash, 31)));
    }
}
