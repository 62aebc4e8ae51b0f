-- Role database of the MOA-ID login (asit.moa.moaid.manager.JDBCRoleManager, JDBCRoleVerificator,
-- BPKCalculatorServlet), PostgreSQL: psql -h 127.0.0.1 -U postgres test -f roledb.sql
CREATE TABLE citizen (
  citizen_id    SERIAL PRIMARY KEY,
  given_name    VARCHAR(255) NOT NULL,
  family_name   VARCHAR(255) NOT NULL,
  date_of_birth DATE NOT NULL
);
CREATE TABLE bpk (
  citizen_id INTEGER NOT NULL REFERENCES citizen ON DELETE CASCADE,
  bpk        VARCHAR(255) NOT NULL UNIQUE
);
CREATE TABLE roles (
  role_id   SERIAL PRIMARY KEY,
  role_name VARCHAR(255) NOT NULL UNIQUE
);
CREATE TABLE profiles (
  profile_id   SERIAL PRIMARY KEY,
  profile_name VARCHAR(255) NOT NULL UNIQUE
);
CREATE TABLE citizen_roles (
  citizen_id INTEGER NOT NULL REFERENCES citizen ON DELETE CASCADE,
  role_id    INTEGER NOT NULL REFERENCES roles ON DELETE CASCADE
);
CREATE TABLE citizen_profiles (
  citizen_id INTEGER NOT NULL REFERENCES citizen ON DELETE CASCADE,
  profile_id INTEGER NOT NULL REFERENCES profiles ON DELETE CASCADE
);
