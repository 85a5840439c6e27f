-- The Dart side's database appmatrix-app.db (stand-in: the Flutter app that creates it is not in
-- this repository), in its plainest form: only the columns the widgets read.
CREATE TABLE alarm_clock (time TEXT, title TEXT, timestamp INTEGER, isDeleted INTEGER DEFAULT 0, isEnabled INTEGER DEFAULT 1);
CREATE TABLE anniversary (date TEXT, title TEXT, anniversaryType TEXT, isDeleted INTEGER DEFAULT 0, isEnabled INTEGER DEFAULT 1);
