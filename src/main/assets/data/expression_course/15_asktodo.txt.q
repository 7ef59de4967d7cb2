Ferme la porte, s'il te plaît.|asktodo_1
Assieds-toi ici.|asktodo_2
