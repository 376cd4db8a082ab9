-- E1007's missions; their codes match the "missions" of courses/E1007.json.
INSERT INTO tb_mission VALUES (1, 1, 'M17071', '4', 80, 160, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M17072', '8', 220, 380, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (1, 80, 160, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (2, 220, 380, '1', '', '', '');
INSERT INTO qna_ar VALUES (1, 'M17071', 1, 1, 0, 0, 'intro.png', '', '{"1":"explain1.png","2":"explain2.png"}', '22', 'Find the dragon carved on the arch', '', '', '1', '{"1":"success.png"}', '', '{"1":"success.png"}');
INSERT INTO qna_ar VALUES (2, 'M17072', 0, 0, 0, 0, '', '', '{"1":"explain.png"}', '22', 'Take a photo with the dragon', 'frame.png', '', '2', '{"1":"success.png"}', '', '{"1":"success.png"}');
