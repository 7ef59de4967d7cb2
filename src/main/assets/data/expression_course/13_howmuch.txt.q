Combien coûte le gâteau?|howmuch_1
Il coûte trois euros.|howmuch_2
