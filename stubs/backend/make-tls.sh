# Stand-in for the app's backend (tests and the start command): makes its TLS certificate for every
# name of hosts and the trust store the test JVM uses. Usage: make-tls.sh <stubs/backend> <target/backend>
set -e
src=$1 out=$2
mkdir -p "$out"
# Kept while newer than the hosts file.
[ "$out/server.p12" -nt "$src/hosts" ] && [ -f "$out/truststore.p12" ] && exit 0
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt"
san=$(awk '!/^#/ && NF > 1 {printf "dns:%s,", $2}' "$src/hosts")ip:127.0.0.1
kt="keytool -storetype PKCS12 -storepass changeit -noprompt"
$kt -genkeypair -keystore "$out/server.p12" -keypass changeit -alias backend -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=backend.example -ext "SAN=$san"
$kt -exportcert -keystore "$out/server.p12" -alias backend -rfc -file "$out/server.crt"
$kt -importcert -keystore "$out/truststore.p12" -alias backend -file "$out/server.crt"
