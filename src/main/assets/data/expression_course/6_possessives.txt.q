C'est mon chat.|possessives_1
C'est ta maison?|possessives_2
Voici sa sœur.|possessives_3
