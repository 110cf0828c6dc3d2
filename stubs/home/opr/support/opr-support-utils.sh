#!/bin/sh
# Stand-in for the platform's opr-support-utils: runs the support command line of these tools
# (com.hp.opr.support.util.ToolMain) on this platform home, from the tools' jars in lib/ beside it,
# else from the classpath in $CLASSPATH; java from $JAVA_HOME when set.
dir=$(cd "$(dirname "$0")" && pwd)
home=$(cd "$dir/../.." && pwd)
exec "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$dir/lib/*${CLASSPATH:+:$CLASSPATH}" -Dtopaz.home="$home" -Dmerc.home="$home" \
	com.hp.opr.support.util.ToolMain "$@"
