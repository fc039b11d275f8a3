#!/usr/bin/env bash
# Starts or stops the stand-in for the app's servers (server.py) on 127.0.0.1:443 (HTTPS) and :80 (HTTP).
#   bash stubs/server/run.sh start   start it in the background, in place of one that already answers; wait until it answers
#   bash stubs/server/run.sh stop    stop the one this script started
# Its output, including the SMS codes ("SMS to <phone>: code <digits>"), goes to stubs/server/server.log.
cd "$(dirname "$0")" || exit 1
answering() {  # prints the pid of the stand-in that answers
  python3 - <<'PY'
import json, socket, ssl, sys
ctx = ssl.create_default_context(cafile='cert.pem')
try:
    with socket.create_connection(('127.0.0.1', 443), timeout=2) as s, ctx.wrap_socket(s, server_hostname='deals.example') as t:
        t.sendall(b'GET /health HTTP/1.1\r\nHost: deals.example\r\nConnection: close\r\n\r\n')
        answer = b''.join(iter(lambda: t.recv(4096), b''))
except OSError:
    sys.exit(1)
if not answer.startswith(b'HTTP/1.1 200'): sys.exit(1)
print(json.loads(answer.split(b'\r\n\r\n', 1)[1])['result']['pid'])
PY
}
case "$1" in
  start)
    # each start serves data.json afresh: a stand-in still answering (an earlier run's, from any checkout) is stopped first
    if pid=$(answering); then
      kill "$pid"
      for _ in $(seq 25); do answering >/dev/null || break; sleep 0.2; done
    fi
    nohup python3 server.py >> server.log 2>&1 &
    echo $! > server.pid
    for _ in $(seq 50); do
      if answering >/dev/null; then echo "stand-in started (pid $(cat server.pid)), log: $PWD/server.log"; exit 0; fi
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
