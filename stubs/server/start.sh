#!/bin/bash
# Starts the stand-in for the app's server (server.py, ports 80 and 443) unless it already
# answers; "start.sh stop" stops it. State: data/ (from seed/), TLS material: tls/.
cd "$(dirname "$0")" || exit 1
HOSTS="127.0.0.1 www.reporter-server.example www.reporter.example www.reports-portal.example api.example www.report-host.example www.updates.example"
up() { (exec 3<>/dev/tcp/127.0.0.1/80 4<>/dev/tcp/127.0.0.1/443) 2>/dev/null; }

if [ "$1" = stop ]; then
    [ -f data/server.pid ] && kill "$(cat data/server.pid)" 2>/dev/null
    rm -f data/server.pid
    for i in $(seq 30); do up || exit 0; sleep 0.1; done
    exit 1
fi

grep -qxF "$HOSTS" /etc/hosts || echo "$HOSTS" >> /etc/hosts
# one certificate for every host name that the app reaches over https
SAN=$(echo "${HOSTS#127.0.0.1 }" | sed 's/\([^ ]*\)/DNS:\1/g; s/ /,/g')
openssl x509 -in tls/server.crt -noout -ext subjectAltName 2>/dev/null | grep -q "DNS:api.example" \
    || { rm -f tls/server.crt; bash start.sh stop; }
if [ ! -f tls/server.key ] || [ ! -f tls/server.crt ]; then
    mkdir -p tls && rm -f tls/truststore.jks
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=www.report-host.example \
        -addext subjectAltName="$SAN" \
        -keyout tls/server.key -out tls/server.crt 2>/dev/null || exit 1
fi
[ -f tls/truststore.jks ] || keytool -importcert -noprompt -alias report-host -file tls/server.crt \
    -keystore tls/truststore.jks -storepass changeit >/dev/null 2>&1 || exit 1
[ -d data ] || cp -r seed data

up && exit 0
nohup python3 server.py >> data/server.log 2>&1 &
echo $! > data/server.pid
for i in $(seq 50); do up && exit 0; sleep 0.1; done
echo "server did not start, see $PWD/data/server.log" >&2
exit 1
