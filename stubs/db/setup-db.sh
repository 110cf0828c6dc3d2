#!/bin/bash
# Installs PostgreSQL from Debian's packages when missing, starts it, and creates the event
# database and its user that the settings store of stubs/home names (context opr: db.url, db.user,
# db.password), and the tables of schema.sql. Idempotent; run as root.
set -euo pipefail
DB_NAME=opr_event
DB_USER=opr
DB_PASSWORD=opr

if ! command -v pg_lsclusters >/dev/null || [ -z "$(ls /usr/lib/postgresql 2>/dev/null)" ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql >/dev/null
fi

version=$(ls /usr/lib/postgresql | sort -n | tail -1)
if ! pg_lsclusters -h | grep -q "^$version main"; then
    pg_createcluster "$version" main >/dev/null
fi
if ! pg_lsclusters -h | grep -q "^$version main .* online"; then
    pg_ctlcluster "$version" main start
fi

psql_admin() {
    runuser -u postgres -- psql -q -v ON_ERROR_STOP=1 -tA "$@"
}
if [ "$(psql_admin -c "SELECT 1 FROM pg_roles WHERE rolname = '$DB_USER'")" != 1 ]; then
    psql_admin -c "CREATE ROLE $DB_USER LOGIN PASSWORD '$DB_PASSWORD'"
fi
if [ "$(psql_admin -c "SELECT 1 FROM pg_database WHERE datname = '$DB_NAME'")" != 1 ]; then
    psql_admin -c "CREATE DATABASE $DB_NAME OWNER $DB_USER"
fi
# The tables the tools expect to exist, owned by the database user
PGPASSWORD=$DB_PASSWORD psql -q -v ON_ERROR_STOP=1 -h localhost -U $DB_USER -d $DB_NAME -f "$(dirname "$0")/schema.sql"
