Combien de chats as-tu?|howmany_1
J'ai deux chats.|howmany_2
