Il y a un chien dans le jardin.|there_1
Il y a trois pommes sur la table.|there_2
