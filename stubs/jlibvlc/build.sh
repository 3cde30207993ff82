#!/bin/sh
# Builds the jlibvlc stand-in (jlibvlc.c) into <out>/libjlibvlc.so with gcc.
# Usage: build.sh <java home> <out folder>. Needs Debian's gcc and libvlc-dev (headers only).
set -e
JAVA_HOME="$1"
OUT="$2"
mkdir -p "$OUT"
gcc -shared -fPIC -O2 -Wall -std=gnu99 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
	-o "$OUT/libjlibvlc.so" "$(dirname "$0")/jlibvlc.c" -ldl -lpthread
