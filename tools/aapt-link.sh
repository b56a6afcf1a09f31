#!/bin/sh
# Unpacks the AARs that Maven copied to <target>/aars, puts their classes beside the app's,
# and links the app's resources with theirs by Debian's aapt: the R classes of the app and of
# each library package (androidx.core's R is in src/main/java), and the resource package that
# Robolectric's binary resource mode reads through com/android/tools/test_config.properties.
set -e
target=$1
framework=$2
root=$(pwd)
res="-S $root/src/main/res"
packages=""
for scope in main test; do
  case $scope in main) classes=$target/classes ;; test) classes=$target/test-classes ;; esac
  mkdir -p "$classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
    done
    [ $scope = main ] || continue
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$package" = androidx.core ] || packages="$packages:$package"
  done
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" $res -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "${packages#:}" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$root/src/main/assets
PROPS
