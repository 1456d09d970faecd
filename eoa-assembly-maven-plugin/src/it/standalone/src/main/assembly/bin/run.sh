#!/bin/sh
exec java -jar "$(dirname "$0")/run.jar" "$@"
