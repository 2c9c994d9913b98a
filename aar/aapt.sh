#!/usr/bin/env bash
# Links the app's resources with those of every AAR that aar/pom.xml unpacked, in one run of
# Debian's aapt: R for the app and for each AAR package whose R.txt lists resources
# (--extra-packages; the AARs ship no R classes), and the resource package that Robolectric loads.
# The root pom.xml runs it (execution "aapt"); paths given to it are best absolute:
#   bash aar/aapt.sh AAR_DIR R_DIR RESOURCES_AP_ FRAMEWORK_RES_APK WORK_DIR
# AAR_DIR is aar/target/aar, where aar/pom.xml unpacks each AAR.
#
# Debian's aapt is the one of Android 10 (API 29) and cannot read all that newer AARs hold, so it
# reads filtered copies of the AARs' res/ folders (in WORK_DIR/res), changed only where it fails:
# - values: <id name="x"/> becomes <item type="id" name="x"/> (it knows ids only as items);
# - values: a format on a framework attribute in a <declare-styleable> is dropped (it takes
#   <attr name="android:x" format="..."/> for a second definition of android:x);
# - android:lStar (API 31) is not in the API 29 framework-res.apk: a small second framework package
#   (WORK_DIR/framework-extra.apk) declares it at its real id (android.R.attr.lStar), so that
#   androidx.core's R.styleable.ColorStateListItem_android_lStar exists and means the framework's.
# The app's own src/main/res is read as it is. src/main/assets goes into the package too, its
# .html stored uncompressed: AssetsProvider serves assets through AssetManager.openFd, which reads
# only uncompressed entries.
set -euo pipefail
aars=$1 r_dir=$2 resources_ap=$3 framework=$4 work=$5
cd "$(dirname "$0")/.."

if [ ! -d "$aars" ]; then
    echo "aar/aapt.sh: $aars is missing: run 'mvn -f aar/pom.xml install' first" >&2
    exit 1
fi

rm -rf "$r_dir" "$work"
mkdir -p "$r_dir" "$work/res" "$work/framework-extra/res/values"

# The framework attributes newer than API 29 that the AARs use, at their ids in android.R.attr.
cat > "$work/framework-extra/AndroidManifest.xml" <<'EOF'
<manifest package="android"/>
EOF
cat > "$work/framework-extra/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$work/framework-extra/AndroidManifest.xml" -S "$work/framework-extra/res" \
    -F "$work/framework-extra.apk"

res_args=(-S src/main/res)
packages=()
for aar in "$aars"/*/; do
    aar=${aar%/}
    name=$(basename "$aar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        cp -r "$aar/res" "$work/res/$name"
        res_args+=(-S "$work/res/$name")
    fi
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
find "$work/res" -path '*/values*/*.xml' -exec perl -0pi -e '
    s/<id(\s[^>]*?)\s*\/>/<item type="id"$1\/>/g;
    s/<id(\s[^>]*)>(.*?)<\/id>/<item type="id"$1>$2<\/item>/gs;
    s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:)}{$1$2}g;
    s{(<attr\s[^>]*name="android:[^"]*")\s+format="[^"]*"}{$1}g;
' {} +

extra_packages=$(IFS=:; echo "${packages[*]}")
# aapt warns for each look-up of an attribute of the second framework package (its entry lies past
# the count of the first one's attributes); the look-ups work, so those lines are left out.
aapt package -f -m --auto-add-overlay -J "$r_dir" -M src/main/AndroidManifest.xml -A src/main/assets -0 html "${res_args[@]}" \
    -I "$framework" -I "$work/framework-extra.apk" --extra-packages "$extra_packages" \
    -F "$resources_ap" > "$work/aapt.log" 2>&1 && status=0 || status=$?
grep -v -E 'ResourceType W .*(0x01010647|ResTable_typeSpec entry count inconsistent)' "$work/aapt.log" >&2 || true
exit "$status"
