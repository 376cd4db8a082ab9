-- EduDB of course E1004 (Castle Hill): two missions, their codes as in courses/E1004.json's
-- "missions", and one detail-view point.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO tb_mission VALUES (1, 1, 'M10041', '1', 80, 140, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10042', '2', 200, 320, '1', '', '', '');
CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO sp_icon_position VALUES (1, 80, 140, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (2, 200, 320, '1', '', '', '');
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
INSERT INTO beacon_detail_view VALUES (1, 1, 'detail/keep.png', 'detail/keep.png', 'detail/keep.mp3', 'The keep on the hill top.', '', '', '', 'You are at the keep.', 0, 140, 60, '', '1', '1');
-- The two missions' quizzes, in E1001's columns (its 00-tables.sql says what each holds); pictures in <mission_code>/.
CREATE TABLE qna_four (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, title TEXT, description TEXT, qnabody_img TEXT, select1 TEXT, select2 TEXT, select3 TEXT, select4 TEXT, correct TEXT, success_image TEXT, fail_image TEXT, portfolio_url TEXT, portfolio_img TEXT);
CREATE TABLE qna_ox (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro INTEGER, intro_type INTEGER, has_closing INTEGER, closing_type INTEGER, intro_media TEXT, closing_media TEXT, explain_image TEXT, title TEXT, description TEXT, qnabody_img TEXT, correct TEXT, success_image TEXT, fail_image TEXT, portfolio_url TEXT, portfolio_img TEXT);
INSERT INTO qna_four VALUES (1, 'M10041', 0, 0, 0, 0, '', '', '{"1":"explain1.png"}', '0', 'How many floors has the keep tower?', 'question.png', 'Two', 'Three', 'Four', 'Five', '3', '{"1":"success1.png"}', 'fail.png', '${base}/files/quiz/M10041.png', '{"1":"portfolio1.png"}');
INSERT INTO qna_ox VALUES (1, 'M10042', 0, 0, 0, 0, '', '', '{"1":"explain1.png"}', '0', 'You can walk all the way round the castle wall.', 'question.png', '1', '{"1":"success1.png"}', 'fail.png', '${base}/files/quiz/M10042.png', '{"1":"portfolio1.png"}');
