-- Lantern Garden (E1010): two missions (the second opens by its beacon, see courses/E1010.json)
-- and two detail views, the first of them told by a beacon.
CREATE TABLE tb_mission (no INTEGER PRIMARY KEY, mission_sequence INTEGER, mission_code TEXT, mission_type TEXT,
	xpoint INTEGER, ypoint INTEGER, map_type TEXT, dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);
INSERT INTO tb_mission VALUES (1, 1, 'M10101', '2', 40, 60, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10102', '5', 120, 80, '1', '', '', '');

CREATE TABLE sp_icon_position (no INTEGER PRIMARY KEY, xpoint INTEGER, ypoint INTEGER, map_type TEXT,
	dummy3 TEXT, dummy4 TEXT, dummy5 TEXT);

CREATE TABLE qna_ox (no INTEGER PRIMARY KEY, mission_code TEXT, has_intro TEXT, intro_type TEXT, has_closing TEXT,
	closing_type TEXT, intro_media TEXT, closing_media TEXT, explain_image TEXT, title TEXT, description TEXT,
	qnabody_img TEXT, correct TEXT, success_image TEXT, fail_image TEXT, portfolio_url TEXT, portfolio_img TEXT);
INSERT INTO qna_ox VALUES (1, 'M10101', 0, 0, 0, 0, '', '', '{"1":"ox_body.png"}', '0',
	'The garden gate is older than the lanterns.', 'ox_body.png', '0', '{"1":"ox_body.png"}', 'ox_body.png',
	'${base}/files/img/E1010.png', '{"1":"ox_body.png"}');

CREATE TABLE qna_report (no INTEGER PRIMARY KEY, mission_code TEXT, explain_image TEXT, qnabody_img TEXT);
INSERT INTO qna_report VALUES (1, 'M10102', '{"1":"report_body.png"}', 'report_body.png');

CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT,
	image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT,
	message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT,
	icon_type TEXT);
INSERT INTO beacon_detail_view VALUES (1, 1, 'bridge.png', 'bridge.png', 'bridge.mp3', 'The stone bridge was built with the pond.',
	'6A1F3C52-8B0E-4D7A-9E21-5C3B7D9F0A14', '501', '2', 'You are at the stone bridge: its story is ready.', 1,
	200, 40, 'bridge.png', '1', '1');
INSERT INTO beacon_detail_view VALUES (2, 1, 'willow.png', 'willow.png', 'willow.mp3', 'The old willow by the gate.',
	'', '', '', 'The old willow by the gate.', 0, 60, 30, 'willow.png', '1', '1');
