#!/bin/sh
# Stands in for a database client (DataDesk 3.1). Where the real tool would open its window, this one records the
# start and its arguments in its own config folder and exits:
#   $XDG_CONFIG_HOME/datadesk/starts.log           one line a start: time, build, arguments
#   $XDG_CONFIG_HOME/datadesk/recent-projects.txt  each existing path it was started with, one a line, latest last
#   $XDG_CONFIG_HOME/datadesk/log/datadesk.log          its log
dir="${XDG_CONFIG_HOME:-$HOME/.config}/datadesk"
mkdir -p "$dir/log"
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) 31.4 $*" >> "$dir/starts.log"
echo "$(date -u +%Y-%m-%dT%H:%M:%SZ) DataDesk 3.1 started with $# argument(s)" >> "$dir/log/datadesk.log"
for arg in "$@"; do
    case "$arg" in -*) continue ;; esac
    [ -e "$arg" ] || continue
    if [ -d "$arg" ]; then path=$(cd "$arg" && pwd); else path=$(cd "$(dirname "$arg")" && pwd)/$(basename "$arg"); fi
    touch "$dir/recent-projects.txt"
    grep -vxF "$path" "$dir/recent-projects.txt" > "$dir/recent-projects.tmp"
    echo "$path" >> "$dir/recent-projects.tmp"
    mv "$dir/recent-projects.tmp" "$dir/recent-projects.txt"
done
