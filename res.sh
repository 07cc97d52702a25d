# Unpacks the AARs, links all resources with Debian's aapt and puts Capacitor's sources and the
# libraries' R classes where javac takes generated sources.
set -e
cd target
cap=../node_modules/@capacitor/android/capacitor/src/main
res="-S ../src/main/res -S $cap/res"
pkgs=com.getcapacitor.android
for aar in dependency/*.aar; do
  dir=${aar%.aar}
  unzip -qo $aar -d $dir
  unzip -qo $dir/classes.jar -d classes
  if [ -f $dir/res/values/values.xml ]; then
    sed -i 's/<id name=/<item type="id" name=/' $dir/res/values/values.xml
    res="$res -S $dir/res"
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)
  fi
done
gen=generated-sources/annotations
mkdir -p $gen classes/com/android/tools
cp -r $cap/java/. $gen
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml $res -A ../src/main/assets -A $cap/assets \
  -I dependency/android-all-14-robolectric-10818077.jar -F app.apk -m -J $gen --extra-packages $pkgs
rm $gen/shop/anacart/app/R.java
echo android_resource_apk=$PWD/app.apk > classes/com/android/tools/test_config.properties
