#!/usr/bin/env bash
# Generates what the build compiles besides the sources: the AARs' classes and R classes,
# the app's R and resource package (aapt), the Thrift classes, the AIDL interfaces,
# and the JNI stand-ins in stubs/native (gcc). Called by pom.xml in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."

# AARs: classes into the class folder, res/ and manifest beside the AAR for aapt
res_args=()
packages=()
for aar in "$AAR_DIR"/*.aar; do
  [ -e "$aar" ] || continue
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$CLASSES_DIR" -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# R and the resource package
if [ -f src/main/AndroidManifest.xml ]; then
  extra=()
  [ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
  own=()
  [ -d src/main/res ] && own=(-S src/main/res)
  assets=()
  [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay --no-version-vectors -J "$GEN_DIR/r" \
    -M src/main/AndroidManifest.xml "${own[@]}" "${res_args[@]}" "${assets[@]}" "${extra[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$AP_FILE"
fi

# Thrift
for idl in src/main/thrift/*.thrift; do
  [ -e "$idl" ] || continue
  thrift --gen java:generated_annotations=suppress -out "$GEN_DIR/thrift" "$idl"
done

# AIDL
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl -Isrc/main/aidl -o"$GEN_DIR/aidl" "$f"
  done
fi

# JNI stand-ins: each folder stubs/native/NAME builds libNAME.so
for lib in stubs/native/*/; do
  [ -d "$lib" ] || continue
  name=$(basename "$lib")
  gcc -shared -fPIC -O2 -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" \
    -o "$NATIVE_DIR/lib$name.so" "$lib"*.c
done
