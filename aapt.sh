#!/usr/bin/env bash
# Maven runs this first: AAR classes onto the class path; R and the apk Robolectric loads.
set -e
mvn -q dependency:copy-dependencies -DincludeTypes=aar
cd target
mkdir -p aars r classes/com/android/tools
for aar in dependency/*.aar; do
  d=aars/$(basename "$aar")
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] || continue
  # Debian's aapt wants <item type="id"> for <id>.
  find "$d/res" -path '*values*' -type f -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  res+=" -S $d/res"
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" -J r -F res.apk
echo "android_resource_apk=$PWD/res.apk" > classes/com/android/tools/test_config.properties
