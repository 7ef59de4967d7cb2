Mon fruit préféré est la fraise.|favourite_1
Quel est ton jouet préféré?|favourite_2
