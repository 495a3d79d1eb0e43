#!/usr/bin/env bash
# Installs MariaDB where it is missing, starts it, creates the database cms and its user,
# and loads src/main/resources/schema.sql afresh (all tables dropped and seeded again).
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server
fi
service mariadb status >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS cms CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'cms'@'localhost' IDENTIFIED BY 'cms';
  GRANT ALL ON cms.* TO 'cms'@'localhost';"
mariadb --default-character-set=utf8mb4 cms < src/main/resources/schema.sql
