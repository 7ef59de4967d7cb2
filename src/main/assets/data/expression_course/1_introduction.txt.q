Je m'appelle Léo.|introduction_1
Comment tu t'appelles?|introduction_2
Elle s'appelle Marie.|introduction_3
