-- E1001's missions; their codes match the "missions" of courses/E1001.json.
INSERT INTO tb_mission VALUES (1, 1, 'M10011', '1', 60, 120, '1', '', '', '');
INSERT INTO tb_mission VALUES (2, 2, 'M10012', '2', 180, 200, '1', '', '', '');
INSERT INTO tb_mission VALUES (3, 3, 'M10013', '3', 280, 300, '1', '', '', '');
INSERT INTO tb_mission VALUES (4, 4, 'M10014', '7', 120, 420, '1', '', '', '');
INSERT INTO tb_mission VALUES (5, 5, 'M10015', '5', 240, 540, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (1, 60, 120, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (2, 180, 200, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (3, 280, 300, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (4, 120, 420, '1', '', '', '');
INSERT INTO sp_icon_position VALUES (5, 240, 540, '1', '', '', '');
INSERT INTO beacon_detail_view VALUES (1, 1, 'detail/fountain.png', 'detail/fountain.png', 'detail/fountain.mp3', 'The fountain on the square.', '', '', '', 'You are at the fountain.', 0, 200, 80, '', '1', '1');
