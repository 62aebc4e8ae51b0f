-- The tables of the notifier database (PostgreSQL; mapping: notifier.hbm.xml).
-- psql -h 127.0.0.1 -U postgres test -f notifier.sql (drops and creates them)
drop table if exists logentry, protocolentry, appiduser, appid, emailadressat, config;
drop sequence if exists hibernate_sequence;
create sequence hibernate_sequence;
create table protocolentry (id bigint primary key, moazsid varchar(255), appid varchar(255), timestamp timestamp,
	status varchar(32), sent integer not null, fetched integer not null, errorcode varchar(255), errormessage text,
	errorfilename varchar(255));
create table appid (id bigint primary key, appid varchar(255), dosend integer not null, sendfetched integer not null,
	sendonlyerror integer not null, sendafter integer not null);
create table emailadressat (id integer primary key, name varchar(255), email varchar(255));
create table appiduser (id bigint primary key, appid bigint references appid, adressat integer references emailadressat);
create table logentry (id bigint primary key, email varchar(255), name varchar(255), protid bigint references protocolentry);
create table config (name varchar(255) primary key, value varchar(255));
