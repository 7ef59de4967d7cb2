Qu'est-ce que c'est?|ask_1
C'est un livre.|ask_2
C'est une pomme rouge.|ask_3
