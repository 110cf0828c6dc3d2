#!/bin/sh
# Starts the trace viewer 2.0.0 installed under <home>/opr/support.
dir=$(dirname "$0")/..
exec java -cp "$dir/lib/*" com.hp.opr.support.tracegui.TraceGUI "$@"
