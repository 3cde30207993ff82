#!/usr/bin/env bash
# Stand-in launcher for the Freebox HD's FTP server: runs standin.FreeboxFtpServer (Apache
# FtpServer, stubs/java/standin) on 127.0.0.1:21 with the user "freebox" and the password of
# [FTPFBHD] Passwd in bases/config.ini, over FREEBOX_FTP_ROOT (default target/freebox-ftp),
# which gets "Disque dur/Video" and "Disque dur/Enregistrements".
# Port 21 needs root. Overrides: FREEBOX_FTP_PASSWD, FREEBOX_FTP_ROOT.
set -euo pipefail
cd "$(dirname "$0")/../.."
CONFIG=src/main/resources/webapps/ROOT/bases/config.ini
ini_passwd() {
	awk -F= '/^\[/ { s = $0 } s == "[FTPFBHD]" && $1 ~ /^[ \t]*Passwd[ \t]*$/ { sub(/^[^=]*=[ \t]*/, ""); sub(/[ \t\r]*$/, ""); print; exit }' "$CONFIG"
}
PASSWD=${FREEBOX_FTP_PASSWD:-$(ini_passwd)}
ROOT_DIR=${FREEBOX_FTP_ROOT:-$PWD/target/freebox-ftp}
mvn -B -q compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/freebox-ftp.classpath
mkdir -p "$ROOT_DIR"
exec java -cp "target/classes:$(cat target/freebox-ftp.classpath)" standin.FreeboxFtpServer "$PASSWD" "$ROOT_DIR"
