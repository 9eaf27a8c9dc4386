#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied into target/aar-files/{compile,test}/ onto the class
# paths, and runs Debian's aapt over the app's resources and those of the AARs: it writes R for the
# app and for each library that has resources, and the .ap_ that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aar-files
unpacked=$target/aar
mkdir -p "$target/classes" "$target/test-classes" "$unpacked"

res_args=()
packages=()
for scope in compile test; do
    [ -d "$aars/$scope" ] || continue
    case $scope in compile) classes=$target/classes ;; *) classes=$target/test-classes ;; esac
    for aar in "$aars/$scope"/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$unpacked/$scope/$name
        if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            (cd "$dir" && jar xf "$OLDPWD/$aar")
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] && (cd "$classes" && jar xf "$OLDPWD/$jar")
            done
            touch "$dir"
        fi
        [ "$scope" = compile ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

manifest=src/main/AndroidManifest.xml
apk=$target/resources.ap_
if [ -f "$apk" ] && [ -z "$(find src/main/res "$manifest" "$unpacked" -newer "$apk" -print -quit)" ]; then
    exit 0
fi
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M "$manifest" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$apk"
