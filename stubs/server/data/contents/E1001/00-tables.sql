-- EduDB of course E1001 (Old Town Walk): the tables the mission list and detail-view adapters read.
-- tb_mission: one row per mission, mission_sequence 1.. in the order of the 109 list;
-- mission_type picks the mission screen (1 four-choice, 2 OX, 3 short answer, 5 report, 7 photo).
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
-- sp_icon_position: icon positions of the shortest-path list, by no.
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
-- beacon_detail_view: detail-view points; a row with a beacon (uuid, major, minor, tag not 0) pops up near it.
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
