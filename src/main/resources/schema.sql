CREATE DATABASE IF NOT EXISTS gprs;
USE gprs;
-- template of every endline_<station> table: track, phone, the columns of endline.properties, time
CREATE TABLE IF NOT EXISTS endline_test (
	track VARCHAR(4),
	phone VARCHAR(13),
	temperature VARCHAR(32),
	humidity VARCHAR(32),
	voltage VARCHAR(32),
	time TIMESTAMP NULL
);
CREATE TABLE IF NOT EXISTS endline_yuquan (
	v1 VARCHAR(32),
	v2 VARCHAR(32),
	v3 VARCHAR(32),
	v4 VARCHAR(32),
	v5 VARCHAR(32),
	v6 VARCHAR(32),
	v7 VARCHAR(32),
	time TIMESTAMP NULL
);
