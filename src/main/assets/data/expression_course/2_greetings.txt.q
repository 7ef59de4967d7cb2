Bonjour, ça va?|greetings_1
Ça va bien, merci.|greetings_2
Bonsoir, madame.|greetings_3
