// Stand-in for the operator's Quorum node, which can't be had here: a ganache chain on localhost port
// 23001 with the stand-in voucher contract PW.sol compiled, deployed with the admin address given on
// the command line, and placed at the address the SDK calls. Prints one line when ready.
// Usage: node node.js <admin address>
const fs = require('fs');
const path = require('path');
const ganache = require('ganache');
const solc = require('solc');

const PORT = 23001;
const CONTRACT_ADDRESS = '0xd9BB94164F7F4fba06EBf3b863956D5FAf00a7e7';

const admin = process.argv[2];
if (!/^0x[0-9a-fA-F]{40}$/.test(admin || '')) {
    console.error('usage: node node.js <admin address>');
    process.exit(2);
}

function compile() {
    const input = {
        language: 'Solidity',
        sources: { 'PW.sol': { content: fs.readFileSync(path.join(__dirname, 'PW.sol'), 'utf8') } },
        settings: { evmVersion: 'berlin', outputSelection: { '*': { PW: ['evm.bytecode.object'] } } },
    };
    const output = JSON.parse(solc.compile(JSON.stringify(input)));
    const errors = (output.errors || []).filter((e) => e.severity === 'error');
    if (errors.length) throw new Error(errors.map((e) => e.formattedMessage).join('\n'));
    return output.contracts['PW.sol'].PW.evm.bytecode.object;
}

async function main() {
    const server = ganache.server({
        chain: { hardfork: 'berlin' },
        miner: { defaultGasPrice: 0, blockGasLimit: 30000000 },
        logging: { quiet: true },
    });
    await server.listen(PORT, '127.0.0.1');
    const node = server.provider;

    // Deploy a copy, then put its code at the fixed address. The admin is immutable, in the code
    // itself, and the constructor writes no storage slot, so no storage needs copying.
    const [deployer] = await node.request({ method: 'eth_accounts', params: [] });
    const data = '0x' + compile() + admin.slice(2).toLowerCase().padStart(64, '0');
    const hash = await node.request({ method: 'eth_sendTransaction', params: [{ from: deployer, data, gas: '0x7a1200' }] });
    const receipt = await node.request({ method: 'eth_getTransactionReceipt', params: [hash] });
    const code = await node.request({ method: 'eth_getCode', params: [receipt.contractAddress, 'latest'] });
    await node.request({ method: 'evm_setAccountCode', params: [CONTRACT_ADDRESS, code] });

    console.log(`stand-in node ready on http://localhost:${PORT}, contract at ${CONTRACT_ADDRESS}, admin ${admin}`);
}

main().catch((e) => {
    console.error(e);
    process.exit(1);
});
