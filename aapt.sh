# AAR classes -> target/classes; app + AAR res -> target/app.ap_ (read by Robolectric) and target/r/**/R.java.
set -e
F=/usr/share/android-framework-res/framework-res.apk
hash aapt unzip 2>/dev/null && [ -f $F ] || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -yqq aapt android-framework-res unzip; }
cd target; mkdir -p classes r; S=; P=
for a in aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d; rm $a
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
sed -i 's/<id /<item type="id" /g' aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets \
  -I $F -J r -F app.ap_ ${P:+--extra-packages ${P#:}}
