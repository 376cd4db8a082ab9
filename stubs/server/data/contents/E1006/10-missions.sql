-- E1006's missions; their codes match the "missions" of courses/E1006.json.
INSERT INTO tb_mission VALUES (1, 1, 'M10061', '9', 68, 110, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10062', '10', 96, 160, '1', '', '', '');
INSERT INTO tb_mission VALUES (3, 3, 'M10063', '11', 124, 210, '1', '', '', '');
INSERT INTO tb_mission VALUES (4, 4, 'M10064', '12', 152, 260, '1', '', '', '');
INSERT INTO tb_mission VALUES (5, 5, 'M10065', '13', 180, 310, '1', '', '', '');
INSERT INTO tb_mission VALUES (6, 6, 'M10066', '14', 208, 360, '1', '', '', '');
INSERT INTO tb_mission VALUES (7, 7, 'M10067', '15', 236, 410, '1', '', '', '');
INSERT INTO tb_mission VALUES (8, 8, 'M10068', '16', 264, 460, '1', '', '', '');
INSERT INTO tb_mission VALUES (9, 9, 'M10069', '17', 292, 510, '1', '', '', '');
INSERT INTO tb_mission VALUES (10, 10, 'M10070', '18', 320, 560, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (1, 68, 110, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (2, 96, 160, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (3, 124, 210, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (4, 152, 260, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (5, 180, 310, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (6, 208, 360, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (7, 236, 410, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (8, 264, 460, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (9, 292, 510, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (10, 320, 560, '1', '', '', '');
-- 9: an image intro (with its sound and a vibration), two slides, a text hint and a video outro.
INSERT INTO qna_text VALUES (1, 'M10061', 1, 1, 1, 0, 'intro.png', 'outro.mp4', '{"1":"explain.png","2":"explain2.png"}', 'Name the bridge', 'The bridge by the mill', 'question.png', '{"1":"stonebridge","2":"Stonebridge"}', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '{"intro":[0,300,100,300]}', 'Its name is on the keystone.', '');
INSERT INTO qna_9 VALUES (1, 'M10062', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'Mill wheel tiles', '', 'question.png', '{"answer":[1,2,3,4,5,6,7,8,9],"arrange":[2,1,3,4,5,6,7,8,9],"effect1":"tap.mp3","effect2":"swap.mp3"}', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '', 'The wheel turns to the left.', '');
INSERT INTO qna_6 VALUES (1, 'M10063', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'Sluice gate tiles', '', 'question.png', '{"answer":[1,2,3,4,5,6],"arrange":[1,2,3,4,6,5],"effect1":"tap.mp3","effect2":"swap.mp3"}', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '', '', '');
-- 12: its AR button opens scene 3 (title 22: the kj bundle).
INSERT INTO qna_4 VALUES (1, 'M10064', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', '22', '', 'question.png', '{"answer":[1,2,3,4],"arrange":[4,2,3,1],"effect1":"tap.mp3","effect2":"swap.mp3"}', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '3', '', '', '');
INSERT INTO qna_5 VALUES (1, 'M10065', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'Miller''s lock', '', 'question.png', '{"answer":[1,0,2,0,1],"1":["a1.png","a2.png"],"2":["b1.png","b2.png"],"3":["c1.png","c2.png","c3.png"],"4":["d1.png","d2.png"],"5":["e1.png","e2.png"],"effect1":"click.mp3","up":"up.png","down":"down.png","bg":"lock_bg.png"}', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '', '', '');
INSERT INTO qna_accel VALUES (1, 'M10066', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'Shake the sieve', '', 'question.png', '{"answer":["x","z"],"auto_pass_time":"60000"}', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '', '', '');
-- 15: the hint is an image (hint.png); the map gives this mission a timer.
INSERT INTO qna_ox_ict VALUES (1, 'M10067', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'Weir true or false', '', 'question.png', '0', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '');
INSERT INTO qna_four_ict VALUES (1, 'M10068', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'Which tree', '', 'question.png', 'Oak', 'Willow', 'Pine', 'Birch', '2', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '');
-- 17: also the NFC stop of the treasure map (nfc.png).
INSERT INTO qna_short_ict VALUES (1, 'M10069', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'Pick the word', '', 'question.png', 'The water falls over the', 'by the mill.', '{"1":"mill","2":"weir","3":"ford","4":"lock","5":"quay","6":"dock"}', 'weir', '{"1":"success.png"}', 'fail.png', '', '{}', 'bg.png', '', '');
INSERT INTO qna_line_ict VALUES (1, 'M10070', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', 'question.png', '{"1":"Bell","2":"Gate","3":"Well"}', '{"1":"r1.png","2":"r2.png","3":"r3.png"}', '{"1":"2","2":"3","3":"1"}', '{"1":"success.png"}', 'fail.png', '', '{}', '{"1":"0","2":"0","3":"0"}', '{"1":"1","2":"1","3":"1"}', 'bg.png', '', '', 'Match the pairs', '');
