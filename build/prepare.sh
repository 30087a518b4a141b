#!/bin/bash
# Build step run by Maven (antrun, generate-sources): unpacks the AndroidX and other AARs onto the
# class path, makes R and the resource apk with Debian's aapt, generates the wire types from
# src/main/thrift with Debian's thrift, and builds the udt stand-in's JNI library from stubs/native.
set -euo pipefail
T="$1"
GEN="$T/generated-sources/android"
mkdir -p "$GEN" "$T/aar-unpacked" "$T/aar-classes" "$T/classes"

# AARs: one folder each; their jars onto the class path; id shorthand that aapt 1 does not know
pkgs=()
res=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -f "$dir/.done" ]; then
    unzip -q -o "$aar" -d "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -s "$j" ] && [ "$(stat -c %s "$j")" -gt 22 ]; then unzip -q -o "$j" -d "$T/aar-classes"; fi
    done
    touch "$dir/.done"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"
extra=$(IFS=:; echo "com.melletix.k9${pkgs[*]:+:${pkgs[*]}}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$extra" \
  -J "$GEN" -F "$T/resources.ap_"
# the first commit has its own cn.rennevex.Manifest: aapt's is not used
rm -f "$GEN/cn/rennevex/Manifest.java"

# Wire types: every .thrift file but existing*.thrift, which only declare the first commit's Java types
shopt -s nullglob
for f in src/main/thrift/*.thrift; do
  case "$(basename "$f")" in existing*) continue ;; esac
  thrift --gen java:generated_annotations=suppress -out "$GEN" "$f"
done

# The udt stand-in's JNI library (stubs/native), when its sources are there
if [ -d stubs/native ] && ls stubs/native/*.c >/dev/null 2>&1; then
  mkdir -p "$T/native"
  JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libudt.so" stubs/native/*.c \
    $(ls /usr/include/speex/speex.h >/dev/null 2>&1 && echo -lspeex) -lpthread
fi
