#!/usr/bin/env bash
# Starts the stand-ins under stubs/ and then the program (jtoc.v2.Main) with the config file given
# (default jtoc.properties). Everything started here stops when the program's window closes.
set -e
cd "$(dirname "$0")/.."
mkdir -p target
need=""
command -v socat >/dev/null || need="$need socat"
command -v pcscd >/dev/null || need="$need pcscd"
[ -e /usr/lib/pcsc/drivers/serial/libifdvpcd.so ] || need="$need vsmartcard-vpcd"
[ -z "$need" ] || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need; }
# Smart-card reader: pcscd with the virtual reader of vsmartcard-vpcd (cards: tarjeta.TarjetaVirtual).
if [ ! -S /run/pcscd/pcscd.comm ] || ! kill -0 "$(tr -d '\0' < /run/pcscd/pcscd.pid 2>/dev/null)" 2>/dev/null; then
  rm -f /run/pcscd/pcscd.comm
  pcscd --foreground --error > target/pcscd.log 2>&1 &
  while [ ! -S /run/pcscd/pcscd.comm ]; do sleep 0.2; done
fi
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
trap 'kill $(jobs -p) 2>/dev/null' EXIT
java -Dws.equipos=target/equipos.properties -cp "$CP" tocws.ServidorWS > target/servidorws.log 2>&1 &
# Barcode scanner: a pty pair, /dev/ttyUSB9 for the program, target/escaner for the stand-in.
socat pty,raw,echo=0,link=/dev/ttyUSB9 pty,raw,echo=0,link=target/escaner &
while [ ! -e target/escaner ]; do sleep 0.2; done
java -cp "$CP" scanner.EscanerSerial target/escaner stubs/scanner/in stubs/scanner/foto.jpg > target/escaner.log 2>&1 &
sleep 3
java -Dfingerprint.dir=stubs/reader -cp "$CP" jtoc.v2.Main "${1:-jtoc.properties}"
