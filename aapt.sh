#!/usr/bin/env bash
# Unpacks the AARs' classes into target/classes and makes R and target/resources.apk with Debian's aapt.
set -e
cd target
rm -rf gen aar-x && mkdir -p gen aar-x classes
res=() packages=()
for aar in aar/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../$aar")
    [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J gen \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F resources.apk
javac -d classes $(find gen -name R.java)
