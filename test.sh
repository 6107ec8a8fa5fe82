#!/usr/bin/env bash
# Builds the SDK and runs its tests against the stand-in node in stubs/, which it installs, starts
# and stops.
set -eu
cd "$(dirname "$0")"
# A throwaway key made for the stand-in contract's admin; it is worth nothing anywhere else.
export ADMIN_KEY=0xb81566c2dca5df6fc726578559206081cb6051e64c18a1b706ac99197891aaa3
ADMIN_ADDRESS=0x5E81eE2BbFA2BE77ee77E3462dB449086C8EF9D0

(cd stubs && npm ci --no-audit --no-fund)
log=$(mktemp)
node stubs/node.js "$ADMIN_ADDRESS" >"$log" 2>&1 &
node_pid=$!
trap 'kill $node_pid 2>/dev/null || true; rm -f "$log"' EXIT
for _ in $(seq 120); do
    grep -q 'node ready' "$log" && break
    kill -0 $node_pid 2>/dev/null || break
    sleep 1
done
cat "$log"
grep -q 'node ready' "$log"
mvn -B test
