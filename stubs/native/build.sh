#!/bin/sh
# Builds libThreadDumper.so (the stand-in for atg.nucleus.ThreadDumper's native library)
# into the directory given (default: this one). Run Java with -Djava.library.path=<that dir>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here}
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/libThreadDumper.so" "$here/ThreadDumper.c"
