Quel temps fait-il?|weather_1
Il fait beau.|weather_2
Il pleut aujourd'hui.|weather_3
