#!/usr/bin/env bash
# Android build steps that plain Maven lacks, run by maven-antrun in generate-sources:
# unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}, puts their classes
# beside the app's, maps RatingDialog's support-library references to androidx, and links all
# resources with Debian's aapt into R (target/generated-sources/r) and target/resources.ap_.
# Arguments: framework-res.apk, class path holding ASM (for build/SupportToAndroidx.java).
set -euo pipefail
frameworkRes=$1
asmPath=$2
target=$PWD/target

unpack() { # folder of .aar files -> one folder each
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  done
}

unzipClasses() { # folder of unpacked AARs, class output folder
  for dir in "$1"/*/; do
    for jar in "$dir"classes.jar "$dir"libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
  done
  return 0
}

unpack "$target/aar/main"
unpack "$target/aar/test"

# RatingDialog 1.0.8 was built on the old support library.
rating=$(ls -d "$target"/aar/main/ratingdialog-*/)
java -cp "$asmPath" build/SupportToAndroidx.java "${rating}classes.jar"

mkdir -p "$target/classes" "$target/test-classes"
unzipClasses "$target/aar/main" "$target/classes"
unzipClasses "$target/aar/test" "$target/test-classes"

# aapt 1 rejects some values written for aapt2.
resArgs=()
packages=kr.soltevik
for dir in "$target"/aar/main/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -1)
  [ -d "${dir}res" ] || continue
  find "${dir}res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' \
    -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' {} +
  find "${dir}res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
  resArgs+=(-S "${dir}res")
  packages=$packages:$pkg
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$frameworkRes" \
  -S src/main/res "${resArgs[@]}" -J "$target/generated-sources/r" \
  --extra-packages "$packages" -F "$target/resources.ap_"

# Robolectric reads the linked resources from here.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=kr.ralvivan.sudoku
PROPS
