#!/usr/bin/env bash
# One-off generator, not run by the build: made src/main/assets/wordsupSounds/*.mp3, short plain
# tones, one per name (run: bash build/placeholders/make-sounds.sh src/main/assets/wordsupSounds; needs sox, lame).
set -euo pipefail
out=$1; tmp=$(mktemp -d)
r=(-r 22050 -c 1)
sox -n "${r[@]}" "$tmp/p1.wav" synth 0.25 sine 880 fade q 0.01 0.25 0.05 vol 0.6
sox -n "${r[@]}" "$tmp/p2.wav" synth 0.35 sine 1320 fade q 0.01 0.35 0.15 vol 0.6
sox "$tmp/p1.wav" "$tmp/p2.wav" "$tmp/PushReminder.wav"
sox -n "${r[@]}" "$tmp/Wrong.wav" synth 0.45 square 180 fade q 0.01 0.45 0.1 vol 0.3
sox -n "${r[@]}" "$tmp/Correct.wav" synth 0.3 sine 660:990 fade q 0.01 0.3 0.1 vol 0.6
for f in 523 659 784; do sox -n "${r[@]}" "$tmp/e$f.wav" synth 0.15 sine $f fade q 0.01 0.15 0.04 vol 0.6; done
sox "$tmp/e523.wav" "$tmp/e659.wav" "$tmp/e784.wav" "$tmp/Excellent.wav"
sox -n "${r[@]}" "$tmp/n1.wav" synth 0.2 triangle 587 fade q 0.01 0.2 0.05 vol 0.6
sox -n "${r[@]}" "$tmp/n2.wav" synth 0.25 triangle 659 fade q 0.01 0.25 0.1 vol 0.6
sox "$tmp/n1.wav" "$tmp/n2.wav" "$tmp/NotBad.wav"
sox -n "${r[@]}" "$tmp/OhMyGod.wav" synth 0.8 sawtooth 880:220 fade q 0.01 0.8 0.2 vol 0.3
mkdir -p "$out"
for n in PushReminder Wrong Correct Excellent NotBad OhMyGod; do
  lame --quiet -m m -b 32 --resample 22.05 --noreplaygain -t "$tmp/$n.wav" "$out/$n.mp3"
done
rm -rf "$tmp"
