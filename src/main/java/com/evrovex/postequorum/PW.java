/*
 * Turns each voucher-contract call into a web3j Function built from ABI-typed arguments, and hands
 * it to the Contract base class, which either signs and sends it or runs it as a read-only call.
 * State-changing methods go through transaction, which declares no outputs and yields the
 * TransactionReceipt. Reads go through view for one value, uintList for a uint256 array and
 * uintPair for two uint256 values, while voucherMetadata decodes its five outputs itself. Every
 * method only builds a lazy RemoteFunctionCall, and nothing reaches the node until the caller
 * invokes send on it.
 */
package com.evrovex.postequorum;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.DynamicArray;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Bytes32;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.RemoteFunctionCall;
import org.web3j.protocol.core.methods.response.TransactionReceipt;
import org.web3j.tuples.generated.Tuple2;
import org.web3j.tuples.generated.Tuple5;
import org.web3j.tx.Contract;
import org.web3j.tx.gas.ContractGasProvider;

/**
 * Wrapper of the voucher contract, loaded at its address: each method calls the contract function
 * of the same name. Transactions are signed with the given credentials; views are answered for
 * their address.
 */
public class PW extends Contract {

    /**
     * BIN_NOT_PROVIDED leaves the wrapper without bytecode, so it can only talk to a contract
     * already deployed at contractAddress and can never deploy one.
     */
    protected PW(String contractAddress, Web3j web3j, Credentials credentials, ContractGasProvider gasProvider) {
        super(BIN_NOT_PROVIDED, contractAddress, web3j, credentials, gasProvider);
    }

    /**
     * Builds the wrapper without contacting the node, so whether contractAddress really holds the
     * contract shows only when a call is sent.
     */
    public static PW load(String contractAddress, Web3j web3j, Credentials credentials, ContractGasProvider gasProvider) {
        return new PW(contractAddress, web3j, credentials, gasProvider);
    }

    public RemoteFunctionCall<TransactionReceipt> startContract() {
        return transaction("startContract");
    }

    public RemoteFunctionCall<TransactionReceipt> endContract() {
        return transaction("endContract");
    }

    /**
     * to is wrapped in an Address, so setMerchant, setEmployee and setCompany all pass the account
     * as the ABI address type and need it as a hex address string.
     */
    public RemoteFunctionCall<TransactionReceipt> setMerchant(String to) {
        return transaction("setMerchant", new Address(to));
    }

    public RemoteFunctionCall<TransactionReceipt> setEmployee(String to) {
        return transaction("setEmployee", new Address(to));
    }

    public RemoteFunctionCall<TransactionReceipt> setCompany(String to) {
        return transaction("setCompany", new Address(to));
    }

    /**
     * Arguments are encoded in this order: the name as a string, the merchant as an address, then
     * value, deadline and quantity as uint256. VoucherTest shows that qt becomes the counter
     * returned by getCounterProduct, for example 2 after qt = 2.
     */
    public RemoteFunctionCall<TransactionReceipt> setCounterProduct(String nomeProdotto, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs, BigInteger qt) {
        return transaction("setCounterProduct", new Utf8String(nomeProdotto), new Address(pkMerchant),
                new Uint256(value), new Uint256(deadlineUnixTs), new Uint256(qt));
    }

    /**
     * productHash must be exactly 32 bytes, since Bytes32 accepts no other length. VoucherTest
     * passes the hash that computeProductHash returned for the same name, merchant, value and
     * deadline.
     */
    public RemoteFunctionCall<TransactionReceipt> mintVoucher(byte[] productHash, String nomeProdotto, String uri, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs) {
        return transaction("mintVoucher", new Bytes32(productHash), new Utf8String(nomeProdotto), new Utf8String(uri),
                new Address(pkMerchant), new Uint256(value), new Uint256(deadlineUnixTs));
    }

    /**
     * userKind is sent as a plain uint256. VoucherTest uses 1 for an employee and 3 for a company,
     * and the contract refuses a kind that does not match the role granted to the account.
     */
    public RemoteFunctionCall<TransactionReceipt> mintToken(String to, BigInteger value, BigInteger userKind) {
        return transaction("mintToken", new Address(to), new Uint256(value), new Uint256(userKind));
    }

    public RemoteFunctionCall<TransactionReceipt> burnSettlement(BigInteger idVoucher) {
        return transaction("burnSettlement", new Uint256(idVoucher));
    }

    public RemoteFunctionCall<TransactionReceipt> askSettelment(BigInteger idVoucher) {
        return transaction("askSettelment", new Uint256(idVoucher));
    }

    public RemoteFunctionCall<TransactionReceipt> buyVoucher(byte[] productHash) {
        return transaction("buyVoucher", new Bytes32(productHash));
    }

    public RemoteFunctionCall<TransactionReceipt> reedemVoucher(BigInteger idVoucher) {
        return transaction("reedemVoucher", new Uint256(idVoucher));
    }

    public RemoteFunctionCall<TransactionReceipt> recoveryAmount() {
        return transaction("recoveryAmount");
    }

    public RemoteFunctionCall<byte[]> computeProductHash(String nomeProdotto, String pkMerchant, BigInteger value, BigInteger deadlineUnixTs) {
        return view("computeProductHash", new TypeReference<Bytes32>() {}, byte[].class, new Utf8String(nomeProdotto),
                new Address(pkMerchant), new Uint256(value), new Uint256(deadlineUnixTs));
    }

    public RemoteFunctionCall<BigInteger> totalToken() {
        return view("totalToken", new TypeReference<Uint256>() {}, BigInteger.class);
    }

    public RemoteFunctionCall<BigInteger> totalVoucher() {
        return view("totalVoucher", new TypeReference<Uint256>() {}, BigInteger.class);
    }

    public RemoteFunctionCall<List<BigInteger>> getSettlementList() {
        return uintList("getSettlementList");
    }

    public RemoteFunctionCall<Tuple2<BigInteger, BigInteger>> myEmittedVouchersBalance() {
        return uintPair("myEmittedVouchersBalance");
    }

    public RemoteFunctionCall<List<BigInteger>> myEmittedVouchersList() {
        return uintList("myEmittedVouchersList");
    }

    public RemoteFunctionCall<BigInteger> getCounterProduct(byte[] productHash) {
        return view("getCounterProduct", new TypeReference<Uint256>() {}, BigInteger.class, new Bytes32(productHash));
    }

    public RemoteFunctionCall<Boolean> getProductHashContainer(byte[] productHash) {
        return view("getProductHashContainer", new TypeReference<Bool>() {}, Boolean.class, new Bytes32(productHash));
    }

    public RemoteFunctionCall<List<BigInteger>> getStore(String merchant) {
        return uintList("getStore", new Address(merchant));
    }

    public RemoteFunctionCall<List<BigInteger>> getSettledList() {
        return uintList("getSettledList");
    }

    public RemoteFunctionCall<BigInteger> myTokenBalance() {
        return view("myTokenBalance", new TypeReference<Uint256>() {}, BigInteger.class);
    }

    public RemoteFunctionCall<Tuple2<BigInteger, BigInteger>> myVouchersBalance() {
        return uintPair("myVouchersBalance");
    }

    public RemoteFunctionCall<List<BigInteger>> myVouchersList() {
        return uintList("myVouchersList");
    }

    /**
     * Declares five outputs and decodes them by position with executeCallMultipleValueReturn. The
     * two strings and the two uint256 values unwrap via getValue, while the address is turned into
     * text with toString, which gives its 0x-prefixed hex form.
     */
    public RemoteFunctionCall<Tuple5<String, String, BigInteger, BigInteger, String>> voucherMetadata(BigInteger idVoucher) {
        final Function function = new Function("voucherMetadata", Collections.singletonList(new Uint256(idVoucher)),
                Arrays.asList(new TypeReference<Utf8String>() {}, new TypeReference<Utf8String>() {},
                        new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}, new TypeReference<Address>() {}));
        return new RemoteFunctionCall<>(function, () -> {
            List<Type> values = executeCallMultipleValueReturn(function);
            // The casts hold only while the indexes follow the TypeReference order declared above.
            // Reordering one without the other would throw ClassCastException when send runs.
            return new Tuple5<>((String) values.get(0).getValue(), (String) values.get(1).getValue(),
                    (BigInteger) values.get(2).getValue(), (BigInteger) values.get(3).getValue(),
                    values.get(4).toString());
        });
    }

    /**
     * The output list is empty because a transaction yields only a receipt.
     * executeRemoteCallTransaction signs with the wrapper's credentials and, on send, waits for
     * the node's receipt.
     */
    private RemoteFunctionCall<TransactionReceipt> transaction(String name, Type... inputs) {
        return executeRemoteCallTransaction(new Function(name, Arrays.asList(inputs), Collections.emptyList()));
    }

    /**
     * output is the single ABI type the function returns, and returnType is the Java class web3j
     * converts it to, for example Uint256 to BigInteger or Bool to Boolean.
     */
    private <T> RemoteFunctionCall<T> view(String name, TypeReference<?> output, Class<T> returnType, Type... inputs) {
        return executeRemoteCallSingleValueReturn(
                new Function(name, Arrays.asList(inputs), Collections.singletonList(output)), returnType);
    }

    /**
     * The unchecked cast is needed because the array is fetched with the raw List.class.
     * convertToNative then replaces each Uint256 element with its BigInteger value.
     */
    @SuppressWarnings("unchecked")
    private RemoteFunctionCall<List<BigInteger>> uintList(String name, Type... inputs) {
        final Function function = new Function(name, Arrays.asList(inputs),
                Collections.singletonList(new TypeReference<DynamicArray<Uint256>>() {}));
        return new RemoteFunctionCall<>(function,
                () -> convertToNative(executeCallSingleValueReturn(function, List.class)));
    }

    /**
     * Only for functions without inputs that return two uint256 values. The pair keeps the
     * contract's output order: in VoucherTest a merchant's emitted balance reads (2, 0) after two
     * mints and (1, 1) once one voucher is bought.
     */
    private RemoteFunctionCall<Tuple2<BigInteger, BigInteger>> uintPair(String name) {
        final Function function = new Function(name, Collections.emptyList(),
                Arrays.asList(new TypeReference<Uint256>() {}, new TypeReference<Uint256>() {}));
        return new RemoteFunctionCall<>(function, () -> {
            List<Type> values = executeCallMultipleValueReturn(function);
            return new Tuple2<>((BigInteger) values.get(0).getValue(), (BigInteger) values.get(1).getValue());
        });
    }
}
