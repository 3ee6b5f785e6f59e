#!/usr/bin/env bash
# Starts the PrintUI stand-in (port 8081) and Sling Starter 12 with the belbetix bundle (port 8080),
# then waits until Sling answers. Build first (mvn -B install): the launcher takes the bundle
# from the local Maven repository. Logs, pids and the Sling home go to sling/launcher/.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=sling/launcher
mkdir -p $dir
for artifact in org.apache.sling:org.apache.sling.feature.launcher:1.1.26 org.osgi:osgi.core:7.0.0; do
    mvn -B -q -N dependency:copy -Dartifact=$artifact -DoutputDirectory=$dir
done

nohup java stubs/PrintUIStub.java 8081 stubs/templates.txt > $dir/printui.log 2>&1 &
echo $! > $dir/printui.pid
nohup java -cp $dir/org.apache.sling.feature.launcher-1.1.26.jar:$dir/osgi.core-7.0.0.jar \
    org.apache.sling.feature.launcher.impl.Main -f sling/belbetix.slingosgifeature -p $dir/home -c $dir/cache \
    -D org.osgi.service.http.port=8080 > $dir/sling.log 2>&1 &
echo $! > $dir/sling.pid

echo "Waiting for Sling on port 8080 ..."
for i in $(seq 1 300); do
    if [ "$(curl -s -o /dev/null -w '%{http_code}' -u admin:admin -X POST localhost:8080/bin/linkrui/collections)" = 200 ]; then
        echo "Sling answers. Stop it and the PrintUI stand-in with: kill \$(cat $dir/*.pid)"
        exit 0
    fi
    sleep 2
done
echo "Sling did not answer within 10 minutes: see $dir/sling.log and $dir/home/logs/error.log" >&2
exit 1
