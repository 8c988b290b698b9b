set -e
rm -rf target/r target/x; mkdir -p target/r target/x target/classes; cd target
P=; S=
for a in ${1//:/ }; do
  d=x/$(basename $a .aar); unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d classes; done
  [ -s $d/R.txt ] && [ -d $d/res ] && P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml) && S="$S -S $d/res"
done
sed -i 's/<id /<item type="id" /;s#</id>#</item>#' x/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J r -F app.apk --extra-packages ${P#:}
