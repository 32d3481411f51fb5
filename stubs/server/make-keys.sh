#!/usr/bin/env bash
# Stands in for the remote servers' real certificates: makes the local stand-in server's key
# (DIR/server.p12) and a trust store holding its certificate (DIR/trust.p12), each only if absent.
# Usage: make-keys.sh DIR
set -e
dir="${1:?usage: make-keys.sh OUTPUT_DIR}"
mkdir -p "$dir"
if [ ! -f "$dir/server.p12" ]; then
  rm -f "$dir/trust.p12" "$dir/standin.cer"
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -dname CN=standin \
    -ext SAN=dns:api.darksky.net,dns:maps.googleapis.com,dns:weather-app.example,dns:weatherworld.example,ip:127.0.0.1 \
    -validity 3650 -storetype PKCS12 -keystore "$dir/server.p12" -storepass standin
fi
if [ ! -f "$dir/trust.p12" ]; then
  keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass standin -file "$dir/standin.cer"
  keytool -importcert -noprompt -alias standin -file "$dir/standin.cer" \
    -storetype PKCS12 -keystore "$dir/trust.p12" -storepass standin
fi
