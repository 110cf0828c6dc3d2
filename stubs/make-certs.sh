#!/bin/bash
# Makes certificates for the certificate checker in a platform home (made from stubs/home), with
# the JDK's keytool: a CA whose private key the processing server's server resource group holds;
# in each resource group of the processing server (data/) and of each gateway (gateways/<host>/)
# the CA as trust and a certificate signed by it, with its key marker. Only PEM files and key
# markers go into the home.
# Usage: stubs/make-certs.sh <platform home>
set -eu
home=${1:?usage: make-certs.sh <platform home>}
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
kt() { keytool -keystore "$work/ks.p12" -storetype PKCS12 -storepass changeit "$@" 2>/dev/null; }
kt -genkeypair -alias ca -dname "CN=Test CA" -ext bc:c -keyalg EC -validity 365
kt -genkeypair -alias leaf -dname CN=leaf -keyalg EC -validity 365
kt -certreq -alias leaf -file "$work/leaf.csr"
kt -exportcert -rfc -alias ca -file "$work/ca.pem"
for machine in "$home/data" "$home"/gateways/*/; do
    machine=${machine%/}
    name=$(basename "$machine")
    [ "$name" = data ] && name=$(hostname)
    [ -f "$machine/coreid.properties" ] || continue
    for ks in "$machine/sec/ks" "$machine/rg/server/sec/ks"; do
        mkdir -p "$ks"
        cp "$work/ca.pem" "$ks/ca_cert.pem"
        kt -gencert -alias ca -infile "$work/leaf.csr" -dname "CN=$name" -validity 365 -rfc -outfile "$ks/${name}_cert.pem"
        echo key > "$ks/${name}_key.dat"
        echo "$ks: ca, $name"
    done
done
echo key > "$home/data/rg/server/sec/ks/ca_key.dat"
