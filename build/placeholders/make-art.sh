#!/usr/bin/env bash
# One-off generator, not run by the build: made the placeholder art in src/main/res/drawable
# (run: bash build/placeholders/make-art.sh src/main/res/drawable; needs imagemagick, fonts-dejavu-core).
set -euo pipefail
out=$1
F=/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf
cd "$out"
# header buttons: white sign; pressed state on a dark square
sign() { # name text pointsize
  convert -size 48x48 xc:none -fill white -font $F -pointsize "$3" -gravity center -annotate +0+0 "$2" -strip PNG32:"$1_normal.png"
  convert -size 48x48 xc:none -fill '#00000066' -draw 'roundrectangle 2,2 45,45 8,8' \
          -fill white -font $F -pointsize "$3" -gravity center -annotate +0+0 "$2" -strip PNG32:"$1_pressed.png"
}
sign bt_back "←" 30
sign bt_menu "≡" 34
sign bt_more "⋮" 34
sign bt_share "Share" 12
sign bt_close "✕" 26
# delete: white minus on a red disc, darker when pressed
for s in normal:'#C62828' pressed:'#8E1B1B'; do
  convert -size 40x40 xc:none -fill "${s#*:}" -draw 'circle 19.5,19.5 19.5,3' \
          -fill white -draw 'rectangle 11,18 28,21' -strip PNG32:"bt_delete_${s%%:*}.png"
done
# drag handle and the arrow between a dictionary's two language names (not buttons)
convert -size 40x40 xc:none -fill '#888888' -font $F -pointsize 30 -gravity center -annotate +0+0 "≡" -strip PNG32:bt_drag.png
convert -size 24x20 xc:none -fill '#666666' -font $F -pointsize 16 -gravity center -annotate +0+0 "↔" -strip PNG32:dict_arrow.png
# launcher icons: a green disc with "G"; the build-phase variants carry their phase
launcher() { # name colour label
  convert -size 48x48 xc:none -fill "$2" -draw 'circle 23.5,23.5 23.5,1' \
          -fill white -font $F -pointsize 26 -gravity center -annotate +0-2 "G" \
          ${3:+-pointsize 9 -gravity south -annotate +0+4 "$3"} -strip PNG32:"$1.png"
}
launcher ic_launcher '#1B7F1B' ''
launcher ic_launcher_real '#1B7F1B' ''
launcher ic_launcher_dev '#C62828' 'DEV'
launcher ic_launcher_stg '#1565C0' 'STG'
# notification small icon: white silhouette
convert -size 24x24 xc:none -fill white -draw 'circle 11.5,11.5 11.5,1' \
        -fill black -font $F -pointsize 14 -gravity center -annotate +0+0 "G" -transparent black -strip PNG32:noti_ic.png
# notice board header background
convert -size 8x60 xc:'#1B7F1B' -strip PNG32:board_header_bg.png
# home banner shown when there is no notice
convert -size 360x60 xc:'#EEEEEE' -fill '#666666' -font $F -pointsize 16 -gravity center -annotate +0+0 "No notices" -strip PNG32:off_android_banner.png
# voice level bars: 20 levels, taller and warmer with loudness
for n in $(seq 1 20); do
  h=$(( 4 + (n - 1) * 46 / 19 ))
  r=$(( 102 + (n - 1) * 153 / 19 )); g=$(( 187 - (n - 1) * 50 / 19 )); b=$(( 106 - (n - 1) * 106 / 19 ))
  convert -size 2x$h xc:"rgb($r,$g,$b)" -strip PNG32:"$(printf 'img_dot_%02d.png' $n)"
done
