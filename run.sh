#!/bin/sh
# Builds the program, writes the Equinox configuration and starts the RCP application.
# Usage: ./run.sh [workspace folder]   (default: ./run/workspace)
set -e
cd "$(dirname "$0")"
TOP=$PWD
mvn -q -B package -DskipTests
RUN=$TOP/run; mkdir -p "$RUN/configuration"
DATA=${1:-$RUN/workspace}
JARS=$(echo "$(cat 002_admin/target/bundles.txt):$TOP/002_admin/target/com.pribevio.isz.admin-1.0.0.jar" | tr ':' '\n')
OSGI=$(echo "$JARS" | grep '/org.eclipse.osgi-[0-9]')
LAUNCHER=$(echo "$JARS" | grep '/org.eclipse.equinox.launcher-[0-9]')
BUNDLES=$(echo "$JARS" | grep -v -e '/org.eclipse.osgi-[0-9]' -e '/org.eclipse.equinox.launcher-[0-9]' | while read -r j; do
  case "$j" in
    */org.apache.felix.scr-*|*/org.eclipse.equinox.common-*|*/org.eclipse.equinox.event-*) s='@2:start' ;;
    */org.eclipse.core.runtime-*) s='@start' ;;
    *) s='' ;;
  esac
  printf 'reference:file:%s%s,' "$j" "$s"
done)
cat > "$RUN/configuration/config.ini" <<INI
osgi.bundles=${BUNDLES%,}
osgi.bundles.defaultStartLevel=4
osgi.checkConfiguration=true
org.osgi.framework.system.packages.extra=javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input
INI
exec java $JAVA_OPTS -Dosgi.framework=file:"$OSGI" -jar "$LAUNCHER" \
  -configuration "$RUN/configuration" -data "$DATA" -eclipse.keyring "$RUN/secure_storage" \
  -consoleLog -application com.pribevio.isz.application
