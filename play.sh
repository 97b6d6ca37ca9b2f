#!/usr/bin/env bash
# Starts one phone: the game in MicroEmulator's window, linked over the BlueCove emulator server
# on this machine, which it starts first when none runs. `./play.sh 2` starts a second phone
# (3, 4 more) with a record store of its own. Without a display it runs under Xvfb.
set -euo pipefail
cd "$(dirname "$0")"
PHONE=${1:-1}
PORT=${BLUECOVE_EMU_PORT:-8090}
mkdir -p target
if [ ! -f target/classpath.txt ] || [ pom.xml -nt target/classpath.txt ]; then
  mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
fi
mvn -q -o -DskipTests compile 2>/dev/null || mvn -q -DskipTests compile
CP="target/classes:$(cat target/classpath.txt)"
RMI="-Djava.rmi.server.hostname=127.0.0.1"
if ! (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
  java $RMI -Dbluecove.emulator.properties=emulator/bluecove.emulator.properties \
    -cp "$CP" com.intel.bluetooth.emu.EmuServer --port "$PORT" > target/emulator-server.log 2>&1 &
  for i in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && break; sleep 0.2; done
fi
if [ -z "${DISPLAY:-}" ]; then
  export DISPLAY=:$((90 + PHONE))
  Xvfb "$DISPLAY" -screen 0 640x640x24 > /dev/null 2>&1 &
  sleep 1
fi
HOME_OPT=""
if [ "$PHONE" != 1 ]; then
  mkdir -p "$HOME/.derby-arena/phone$PHONE"
  HOME_OPT="-Duser.home=$HOME/.derby-arena/phone$PHONE"
fi
exec java $RMI $HOME_OPT -Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=127.0.0.1 \
  -Dbluecove.emu.rmiRegistryPort="$PORT" -cp "$CP" org.microemu.app.Main \
  --usesystemclassloader --propertiesjad DerbyArena.jad GameMidlet
