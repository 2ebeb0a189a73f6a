#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin copied the aar dependencies to
# target/aar-files/main and target/aar-files/test. Unpacks each into target/aars/<name>, puts
# the classes where javac and the tests see them, compiles the app's and the aars' resources
# with Debian's aapt into R classes and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=target
manifest=src/main/AndroidManifest.xml
for tool in aapt unzip /usr/share/android-framework-res/framework-res.apk; do
  command -v $tool >/dev/null || [ -f $tool ] || {
    echo "missing $tool: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -d $t/aar-files/main ] || { echo "run through Maven: mvn generate-sources" >&2; exit 1; }
# copied afresh by each build, so no aar of an older dependency set lingers
trap 'rm -rf $t/aar-files' EXIT
rm -rf $t/aars
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

# unpack aar file $1 into target/aars/<name>; unzip its classes.jar and libs/*.jar into $2
unpack() {
  local dir=$t/aars/$(basename "$1" .aar)
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
  done
}

res_args=()
if [ -d src/main/res ]; then res_args+=(-S src/main/res); fi
packages=()
for f in $t/aar-files/main/*.aar; do
  unpack "$f" $t/classes
  dir=$t/aars/$(basename "$f" .aar)
  [ -d "$dir/res" ] || continue
  # Debian's aapt wants <item type="id" name="x"/> where newer aars write <id name="x"/>
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    's#<id name="([^"]*)"[[:space:]]*(/>|>[[:space:]]*</id>)#<item type="id" name="\1"/>#g' {} +
  res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for f in $t/aar-files/test/*.aar; do
  if [ -f "$f" ]; then unpack "$f" $t/test-classes; fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
echo "aapt --extra-packages $extra"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M $manifest "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$extra"

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/$manifest
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.torrono.ipictorialmusic
PROPS
