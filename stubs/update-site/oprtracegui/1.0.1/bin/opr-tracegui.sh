#!/bin/sh
# Starts the trace viewer 1.0.1 installed under <home>/opr/support.
dir=$(dirname "$0")/..
exec java -cp "$dir/lib/*" com.hp.opr.support.tracegui.TraceGUI "$@"
