#!/usr/bin/env bash
# Starts the stand-in for the app's servers (stubs/api_server.py) on 127.0.0.1:443 in the
# background, or stops it: stubs/start-server.sh [start|stop|restart]
# First makes, under target/stubs/ of the checkout, a self-signed certificate naming every host of
# stubs/hosts and a PKCS12 trust store holding it (password "changeit"), for the test JVM:
#   -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stubs/truststore.p12
#   -Djavax.net.ssl.trustStorePassword=changeit
# STUB_PORT picks another port (binding 443 needs root). Log: target/stubs/server.log.
set -eu
root=$(cd "$(dirname "$0")/.." && pwd)
out=$root/target/stubs
pidf=$out/server.pid
port=${STUB_PORT:-443}
mkdir -p "$out"

running() { [ -f "$pidf" ] && kill -0 "$(cat "$pidf")" 2>/dev/null; }

stop() {
  if running; then
    kill "$(cat "$pidf")"
    for _ in $(seq 50); do running || break; sleep 0.1; done
  fi
  rm -f "$pidf"
}

case "${1:-start}" in
  stop) stop; exit 0 ;;
  restart) stop ;;
  start) ;;
  *) echo "usage: $0 [start|stop|restart]" >&2; exit 2 ;;
esac

# A new certificate when there is none or stubs/hosts changed after it was made
if [ ! -s "$out/server.crt" ] || [ "$root/stubs/hosts" -nt "$out/server.crt" ]; then
  san=$(awk '{sub(/#.*/, "")} NF > 1 {for (i = 2; i <= NF; i++) printf "DNS:%s,", $i}' "$root/stubs/hosts")
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=renvibex stand-in" \
    -addext "subjectAltName=${san}IP:127.0.0.1" -addext "extendedKeyUsage=serverAuth" \
    -keyout "$out/server.key" -out "$out/server.crt" 2>/dev/null
  rm -f "$out/truststore.p12"
  stop
fi
if [ ! -s "$out/truststore.p12" ]; then
  keytool -importcert -noprompt -alias renvibex-stub -file "$out/server.crt" \
    -keystore "$out/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi

if ! running; then
  nohup python3 "$root/stubs/api_server.py" "$port" </dev/null >>"$out/server.log" 2>&1 &
  echo $! >"$pidf"
fi

# Waits until it answers over TLS with the certificate above
for _ in $(seq 100); do
  if python3 - "$out/server.crt" "$port" <<'EOF' 2>/dev/null; then exit 0; fi
import http.client, ssl, sys
ctx = ssl.create_default_context(cafile=sys.argv[1])
c = http.client.HTTPSConnection('127.0.0.1', int(sys.argv[2]), timeout=2, context=ctx)
c.sock = ctx.wrap_socket(__import__('socket').create_connection(('127.0.0.1', int(sys.argv[2])), 2), server_hostname='api.service.example')
c.request('GET', '/api-mdb/domain/', headers={'Host': 'api.service.example'})
sys.exit(c.getresponse().status != 200)
EOF
  running || { echo "stand-in server failed to start, see $out/server.log" >&2; tail -5 "$out/server.log" >&2; exit 1; }
  sleep 0.1
done
echo "stand-in server did not answer on port $port" >&2
exit 1
