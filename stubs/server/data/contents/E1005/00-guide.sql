-- EduDB of course E1005 (River Lights), an audio guide (audio_guide_yn "Y"): its map shows the
-- guide points of beacon_detail_view alone, numbered (icon_type 1) on the new map type (map_type 1).
-- media_type picks what a point plays: 1 a picture and its sound (sound_file_name), 2 a video
-- (media_file_name), 3 a row of pictures (image_file_list {"1": file, ...}); files are under beacon_detail_view/.
CREATE TABLE beacon_detail_view (no INTEGER PRIMARY KEY, media_type INTEGER, media_file_name TEXT, image_file_name TEXT, sound_file_name TEXT, explain_text TEXT, beacon_uuid TEXT, major TEXT, minor TEXT, message_text TEXT, tag INTEGER, xpoint INTEGER, ypoint INTEGER, image_file_list TEXT, map_type TEXT, icon_type TEXT);
INSERT INTO beacon_detail_view VALUES (1, 1, '', 'detail/bridge.png', 'detail/bridge.mp3', 'The old stone bridge.', '', '', '', 'You are at the bridge.', 0, 100, 140, '', '1', '1');
INSERT INTO beacon_detail_view VALUES (2, 2, 'detail/lights.mp4', '', '', 'The light show on the water.', '', '', '', 'You are at the light show.', 0, 220, 300, '', '1', '1');
INSERT INTO beacon_detail_view VALUES (3, 3, '', '', '', 'The lamps along the river walk.', '', '', '', 'You are on the river walk.', 0, 140, 460, '{"1":"detail/lamp1.png","2":"detail/lamp2.png"}', '1', '1');
