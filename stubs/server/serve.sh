#!/bin/sh
# Stand-in for the effects server (the remote host EffectManager fetched json/output.json and
# effect-files/<Name>/{data.png,preview.png,preview.mp4} from): serves stubs/server/files/ as
# static files on 127.0.0.1. AppConfig.effectsServerUrl points at it ("http://127.0.0.1:8765").
# usage: stubs/server/serve.sh [port]   (default 8765; runs in the foreground until killed)
cd "$(dirname "$0")/files" && exec python3 -m http.server "${1:-8765}" --bind 127.0.0.1
