Est-ce que tu aimes le chocolat?|yesno_1
Oui, j'aime le chocolat.|yesno_2
Non, je n'aime pas ça.|yesno_3
