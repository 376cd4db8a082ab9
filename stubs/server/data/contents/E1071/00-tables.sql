-- EduDB of course E1071 (Gate Viewer AR): an AR viewer course (contents_style 3), so the detail page's start
-- opens the AR viewer (bundle arfgbind_viewer in android/) in place of the mission map.
-- tb_mission as in E1001; the viewer hands the engine the codes of the course's missions.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
-- E1071's mission; its code matches the "missions" of courses/E1071.json.
INSERT INTO tb_mission VALUES (1, 1, 'M17101', '4', 120, 200, '1', '', '', '');
