Est-ce que tu sais nager?|canyoudoit_1
Oui, je sais nager.|canyoudoit_2
Je ne sais pas danser.|canyoudoit_3
