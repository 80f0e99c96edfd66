#!/usr/bin/env bash
# Installs MariaDB when it is missing, starts a private server for the app and its tests (own
# data folder, listening on 127.0.0.1 only), gives root a password for TCP logins and loads the
# schema. Settings: DB_PORT (default 3307), DB_PASSWORD (default qualetec) and DB_DIR (default
# $TMPDIR/accasoftbarcodeop-db). It stops with: mariadb-admin --socket=DB_DIR/mysqld.sock -uroot -p shutdown
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${DB_PORT:-3307}"
PASS="${DB_PASSWORD:-qualetec}"
DIR="${DB_DIR:-${TMPDIR:-/tmp}/accasoftbarcodeop-db}"
SOCK="$DIR/mysqld.sock"
PATH="$PATH:/usr/sbin"

if ! command -v mariadbd >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin --socket="$SOCK" -uroot -p"$PASS" ping >/dev/null 2>&1; then
    rm -rf "$DIR"
    mkdir -p "$DIR"
    mariadb-install-db --no-defaults --datadir="$DIR/data" --user="$(id -un)" \
        --auth-root-authentication-method=normal >"$DIR/install.log" 2>&1
    setsid mariadbd --no-defaults --datadir="$DIR/data" --user="$(id -un)" --socket="$SOCK" \
        --port="$PORT" --bind-address=127.0.0.1 --pid-file="$DIR/mysqld.pid" \
        --log-error="$DIR/error.log" </dev/null >/dev/null 2>&1 &
    for _ in $(seq 60); do
        mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
        sleep 1
    done
    mariadb --socket="$SOCK" -uroot <<SQL
CREATE USER IF NOT EXISTS 'root'@'127.0.0.1';
ALTER USER 'root'@'localhost' IDENTIFIED BY '$PASS';
ALTER USER 'root'@'127.0.0.1' IDENTIFIED BY '$PASS';
GRANT ALL PRIVILEGES ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;
SQL
fi

mariadb --socket="$SOCK" -uroot -p"$PASS" <src/main/sql/schema.sql
echo "MariaDB ready on 127.0.0.1:$PORT"
