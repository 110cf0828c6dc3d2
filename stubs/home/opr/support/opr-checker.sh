#!/bin/sh
# Stand-in for the platform's opr-checker: "-all" prints the checker report of this platform home
# and writes it to log/opr-checker.xml: host name (setting server.dns_name, else this machine's),
# server type (conf/install.properties), operating system, database (setting db.url), memory,
# the services, high-availability, licence, CI type and changed-settings reports of
# opr-support-utils.sh, and the VM parameters of conf/services.properties.
dir=$(cd "$(dirname "$0")" && pwd)
home=$(cd "$dir/../.." && pwd)
utils="$dir/opr-support-utils.sh"
if [ "$1" != "-all" ]; then
	echo "Usage: opr-checker -all" >&2
	exit 1
fi

settings=$("$utils" -list_settings -all)
setting() { echo "$settings" | sed -n "s|^$1 = ||p" | head -1; }
host=$(setting platform/server.dns_name)
[ -n "$host" ] || host=$(hostname)
dburl=$(setting opr/db.url)
case "$dburl" in
	jdbc:sqlserver:*) dbtype=2 ;;
	jdbc:oracle:*) dbtype=3 ;;
	jdbc:postgresql:*) dbtype=5 ;;
	*) dbtype=0 ;;
esac
dbhost=$(echo "$dburl" | sed -n 's|^jdbc:[^/@]*[/@]*\([^:/;]*\).*|\1|p')
case $(sed -n 's/^install.type=//p' "$home/conf/install.properties") in
	GATEWAY) type="Gateway Server" ;;
	PROCESSING) type="Data Processing Server" ;;
	*) type="Typical" ;;
esac

mkdir -p "$home/log"
{
	echo "opr-checker.pl -all"
	echo "<hostname>$host</hostname>"
	echo "<servertype>$type</servertype>"
	echo "<os>$(uname -sr)</os>"
	echo "<distro>$( (. /etc/os-release && echo "$PRETTY_NAME") 2>/dev/null)</distro>"
	echo "<dbtype>$dbtype</dbtype>"
	echo "<dbhost>$dbhost</dbhost>"
	awk '/^MemTotal:/ { t = $2 } /^SwapTotal:/ { st = $2 } /^SwapFree:/ { sf = $2 }
		END { printf "<memtotal>%d MB</memtotal>\n<swapused>%d MB</swapused>\n", t / 1024, (st - sf) / 1024 }' /proc/meminfo
	echo "<services>"
	"$utils" -ls | sed 's/ *= /= /'
	echo "</services>"
	echo "<hac_status>"
	"$utils" -lhs
	echo "</hac_status>"
	echo "<licenses>"
	"$utils" -ll
	echo "</licenses>"
	echo "<citypehistogram>"
	"$utils" -ph | awk 'NF == 2 && $2 ~ /^[0-9]+$/ { print (n++ ? "" : "<citypehistogram>") $2 " CIs of type " $1 }'
	echo "</citypehistogram>"
	echo "<jvm_settings>"
	sed -n 's/^\([^#=][^=]*\)=\([^,]*\), *\([^,]*\), *\([^,]*\), *\(.*\)$/<ProcessName>\1<\/ProcessName>\n<VmParams>#\2#\3#\4#\5<\/VmParams>/p' \
		"$home/conf/services.properties"
	echo "</jvm_settings>"
	echo "<all_changed_infrastructure_settings>"
	"$utils" -list_changedsettings -all
	echo "</all_changed_infrastructure_settings>"
} | tee "$home/log/opr-checker.xml"
