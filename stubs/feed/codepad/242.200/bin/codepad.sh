#!/bin/sh
# Stands in for an IDE for Java and Kotlin (CodePad 2024.2). Where the real tool would open its window, this one records the
# start and its arguments in its own config folder and exits:
#   $XDG_CONFIG_HOME/codepad/starts.log           one line a start: time, build, arguments
#   $XDG_CONFIG_HOME/codepad/recent-projects.txt  each existing path it was started with, one a line, latest last
#   $XDG_CONFIG_HOME/codepad/log/codepad.log          its log, with the heap size it would start with
# Its config folder is $CODEPAD_CONFIG_PATH when set (the one the user chose); the heap size is the -Xmx of
# codepad.vmoptions in that folder, else of the bundled bin/codepad.vmoptions.
dir="${CODEPAD_CONFIG_PATH:-${XDG_CONFIG_HOME:-$HOME/.config}/codepad}"
vmoptions="$dir/codepad.vmoptions"
[ -f "$vmoptions" ] || vmoptions="$(dirname "$0")/codepad.vmoptions"
heap=$(grep '^-Xmx' "$vmoptions" | tail -n 1)
mkdir -p "$dir/log"
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) 242.200 $*" >> "$dir/starts.log"
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) CodePad 2024.2 started with $# argument(s), $heap" >> "$dir/log/codepad.log"
for arg in "$@"; do
    case "$arg" in -*) continue ;; esac
    [ -e "$arg" ] || continue
    if [ -d "$arg" ]; then path=$(cd "$arg" && pwd); else path=$(cd "$(dirname "$arg")" && pwd)/$(basename "$arg"); fi
    touch "$dir/recent-projects.txt"
    grep -vxF "$path" "$dir/recent-projects.txt" > "$dir/recent-projects.tmp"
    echo "$path" >> "$dir/recent-projects.tmp"
    mv "$dir/recent-projects.tmp" "$dir/recent-projects.txt"
done
