-- EduDB of course E1060 (River Crossings): the tables the mission list and the map read, as in E1001.
-- tb_mission: one row per mission, mission_sequence 1.. in the order of the 109 list; mission_type 6 is
-- connect the pairs.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
-- E1060's mission; its code matches the "missions" of courses/E1060.json.
INSERT INTO tb_mission VALUES (1, 1, 'M10601', '6', 180, 320, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (1, 180, 320, '1', '', '', '');
