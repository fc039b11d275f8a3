#!/usr/bin/env bash
# Starts or stops the stand-in for the app's servers (server.py) on 127.0.0.1:443 (HTTPS) and :80 (HTTP).
#   bash stubs/server/run.sh start   start it in the background unless it already answers; wait until it does
#   bash stubs/server/run.sh stop    stop the one this script started
# Its output, including the SMS codes ("SMS to <phone>: code <digits>"), goes to stubs/server/server.log.
cd "$(dirname "$0")" || exit 1
answering() {
  python3 - <<'PY'
import socket, ssl, sys
ctx = ssl.create_default_context(cafile='cert.pem')
try:
    with socket.create_connection(('127.0.0.1', 443), timeout=2) as s, ctx.wrap_socket(s, server_hostname='deals.example') as t:
        t.sendall(b'GET /health HTTP/1.1\r\nHost: deals.example\r\nConnection: close\r\n\r\n')
        sys.exit(0 if t.recv(64).startswith(b'HTTP/1.1 200') else 1)
except OSError:
    sys.exit(1)
PY
}
case "$1" in
  start)
    if answering; then echo "stand-in already answering on 127.0.0.1:443"; exit 0; fi
    nohup python3 server.py >> server.log 2>&1 &
    echo $! > server.pid
    for _ in $(seq 50); do
      if answering; then echo "stand-in started (pid $(cat server.pid)), log: $PWD/server.log"; exit 0; fi
      kill -0 "$(cat server.pid)" 2>/dev/null || break
      sleep 0.2
    done
    echo "stand-in did not start; end of $PWD/server.log:" >&2; tail -n 20 server.log >&2; exit 1 ;;
  stop)
    if [ -f server.pid ] && kill "$(cat server.pid)" 2>/dev/null; then
      for _ in $(seq 25); do kill -0 "$(cat server.pid)" 2>/dev/null || break; sleep 0.2; done
      echo "stand-in stopped"
    else echo "stand-in was not running (from this script)"; fi
    rm -f server.pid ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
