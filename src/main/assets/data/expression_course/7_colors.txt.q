Le ciel est bleu.|colors_1
J'aime le vert.|colors_2
La banane est jaune.|colors_3
