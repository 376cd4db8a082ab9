-- EduDB of course E1007 (Gate Dragons AR): one AR mission (type 4) and one photo-AR mission (type 8).
-- tb_mission as in E1001 (mission_type picks the screen: 4 AR, 8 AR with a photo; both open CTWarMissionActivityAR).
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
-- qna_ar (WarQnAARDBAdapter): the pages of an AR mission and what the AR engine loads.
-- has_intro / has_closing 1 when there is one; intro_type / closing_type 1 image, else video;
-- explain_image, success_image and portfolio_img {"1": file, ...} in page order (files in <mission_code>/);
-- title picks the AR bundle (22: "kj", see CTWarMissionActivityAR.startAR), arfile_name is its scene;
-- qnabody_img the frame of the photo page (type 8); portfolio_url the work a type-4 mission submits.
-- The bundles are in android/ at the package's root.
CREATE TABLE qna_ar (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, title TEXT, description TEXT, qnabody_img TEXT, qna_image TEXT, arfile_name TEXT, success_image TEXT, portfolio_url TEXT, portfolio_img TEXT);
