#!/bin/bash
# Build step run by Maven in generate-sources: puts each AAR's classes on the class path
# (target/classes), makes R and target/resources.ap_ with Debian's aapt, and compiles the
# native stand-ins of stubs/native into target/native.
set -e
target=$1
javahome=$2
cd "$(dirname "$0")/.."
classes=$target/classes
gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/native"
res=()
pkgs=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx classes serve PermissionsDispatcher only; their resources are not needed.
    if [ -d "$dir/res" ] && [[ $pkg != androidx.* ]]; then
        res+=(-S "$dir/res")
        pkgs+=("$pkg")
    fi
done
aapt package -f -m -J "$gen" -F "$target/resources.ap_" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
for lib in DeviceCheck SerialPortModuleForBarcord; do
    gcc -shared -fPIC -I"$javahome/include" -I"$javahome/include/linux" \
        -o "$target/native/lib$lib.so" "stubs/native/$lib.c"
done
