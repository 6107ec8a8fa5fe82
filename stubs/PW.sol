// SPDX-License-Identifier: UNLICENSED
// Stand-in for the operator's voucher contract on its Quorum node, which can't be had here: only the
// functions the SDK's wrapper PW calls, doing the work its callers expect. node.js compiles it and
// places it at the SDK's contract address.
pragma solidity ^0.8.0;

contract PW {
    uint8 constant VALUELESS = 0;
    uint8 constant VALORIZED = 1;
    uint8 constant REDEEMED = 2;
    uint8 constant RECOVERED = 3;

    struct Voucher {
        string nomeProdotto;
        string uri;
        uint256 value;
        uint256 deadline;
        address merchant;
        bytes32 productHash;
        address owner;
        uint8 state;
    }

    address immutable adminEmployer;
    bool active;
    address company;
    mapping(address => uint256) role; // 1 employee, 2 merchant, 3 company
    mapping(address => uint256) balance;
    mapping(bytes32 => bool) productHashContainer;
    mapping(bytes32 => uint256) counterProduct;
    mapping(uint256 => Voucher) vouchers;
    mapping(address => uint256[]) emitted;
    mapping(address => uint256[]) owned;
    uint256[] settlementList;
    uint256[] settledList;
    uint256 public totalToken;
    uint256 public totalVoucher;

    event VoucherBought(uint256 idVoucher);

    constructor(address admin) {
        adminEmployer = admin;
    }

    modifier onlyAdmin() {
        require(msg.sender == adminEmployer, "only the admin");
        _;
    }

    modifier whenActive() {
        require(active, "contract is off");
        _;
    }

    function startContract() external onlyAdmin { active = true; }

    function endContract() external onlyAdmin { active = false; }

    function setEmployee(address to) external onlyAdmin { role[to] = 1; }

    function setMerchant(address to) external onlyAdmin { role[to] = 2; }

    function setCompany(address to) external onlyAdmin {
        if (company != address(0)) role[company] = 0;
        company = to;
        role[to] = 3;
    }

    function computeProductHash(string memory nomeProdotto, address pkMerchant, uint256 value, uint256 deadlineUnixTs)
        public pure returns (bytes32)
    {
        return keccak256(abi.encodePacked(nomeProdotto, pkMerchant, value, deadlineUnixTs));
    }

    function setCounterProduct(string memory nomeProdotto, address pkMerchant, uint256 value, uint256 deadline, uint256 qt)
        external onlyAdmin
    {
        require(role[pkMerchant] == 2, "not a merchant");
        bytes32 h = computeProductHash(nomeProdotto, pkMerchant, value, deadline);
        productHashContainer[h] = true;
        counterProduct[h] = qt;
    }

    function getProductHashContainer(bytes32 productHash) external view returns (bool) {
        return productHashContainer[productHash];
    }

    function getCounterProduct(bytes32 productHash) external view returns (uint256) {
        return counterProduct[productHash];
    }

    function mintVoucher(bytes32 productHash, string memory nomeProdotto, string memory uri, address pkMerchant,
        uint256 value, uint256 deadline) external onlyAdmin
    {
        require(productHashContainer[productHash], "unknown product");
        uint256 id = ++totalVoucher;
        vouchers[id] = Voucher(nomeProdotto, uri, value, deadline, pkMerchant, productHash, address(0), VALUELESS);
        emitted[pkMerchant].push(id);
    }

    function mintToken(address to, uint256 value, uint256 userKind) external onlyAdmin {
        require(userKind != 0 && role[to] == userKind, "wrong user kind");
        balance[to] += value;
        totalToken += value;
    }

    function buyVoucher(bytes32 productHash) external whenActive {
        require(role[msg.sender] == 1, "not an employee");
        require(counterProduct[productHash] > 0, "no piece left");
        uint256 id = 1;
        while (id <= totalVoucher && (vouchers[id].productHash != productHash || vouchers[id].state != VALUELESS)) id++;
        require(id <= totalVoucher, "no voucher left");
        Voucher storage v = vouchers[id];
        require(balance[msg.sender] >= v.value, "balance too low");
        balance[msg.sender] -= v.value;
        v.owner = msg.sender;
        v.state = VALORIZED;
        counterProduct[productHash]--;
        owned[msg.sender].push(id);
        emit VoucherBought(id);
    }

    function reedemVoucher(uint256 id) external whenActive {
        Voucher storage v = vouchers[id];
        require(v.owner == msg.sender, "not the owner");
        require(v.state == VALORIZED, "not valorized");
        require(block.timestamp <= v.deadline, "past its deadline");
        v.state = REDEEMED;
    }

    function recoveryAmount() external whenActive {
        uint256 recovered;
        uint256[] storage ids = owned[msg.sender];
        for (uint256 i = 0; i < ids.length; i++) {
            Voucher storage v = vouchers[ids[i]];
            if (v.state == VALORIZED && block.timestamp > v.deadline) {
                v.state = RECOVERED;
                balance[msg.sender] += v.value;
                recovered++;
            }
        }
        require(recovered > 0, "nothing to recover");
    }

    function askSettelment(uint256 id) external whenActive {
        require(vouchers[id].merchant == msg.sender, "not the merchant");
        require(vouchers[id].state == REDEEMED, "not redeemed");
        settlementList.push(id);
    }

    function burnSettlement(uint256 id) external onlyAdmin {
        uint256 i = 0;
        while (i < settlementList.length && settlementList[i] != id) i++;
        require(i < settlementList.length, "not in the settlement list");
        settlementList[i] = settlementList[settlementList.length - 1];
        settlementList.pop();
        settledList.push(id);
        totalToken -= vouchers[id].value;
    }

    function getSettlementList() external view returns (uint256[] memory) { return settlementList; }

    function getSettledList() external view returns (uint256[] memory) { return settledList; }

    function myTokenBalance() external view returns (uint256) { return balance[msg.sender]; }

    function myEmittedVouchersList() external view returns (uint256[] memory) { return emitted[msg.sender]; }

    function myVouchersList() external view returns (uint256[] memory) { return owned[msg.sender]; }

    function myEmittedVouchersBalance() external view returns (uint256 valueless, uint256 valorized) {
        return (count(emitted[msg.sender], VALUELESS), count(emitted[msg.sender], VALORIZED));
    }

    function myVouchersBalance() external view returns (uint256 valorized, uint256 redeemed) {
        return (count(owned[msg.sender], VALORIZED), count(owned[msg.sender], REDEEMED));
    }

    function voucherMetadata(uint256 id) external view returns (string memory, string memory, uint256, uint256, address) {
        Voucher storage v = vouchers[id];
        return (v.nomeProdotto, v.uri, v.value, v.deadline, v.merchant);
    }

    function getStore(address merchant) external view returns (uint256[] memory store) {
        uint256[] storage ids = emitted[merchant];
        store = new uint256[](count(ids, VALUELESS));
        uint256 n = 0;
        for (uint256 i = 0; i < ids.length; i++) {
            if (vouchers[ids[i]].state == VALUELESS) store[n++] = ids[i];
        }
    }

    function count(uint256[] storage ids, uint8 state) internal view returns (uint256 n) {
        for (uint256 i = 0; i < ids.length; i++) {
            if (vouchers[ids[i]].state == state) n++;
        }
    }
}
