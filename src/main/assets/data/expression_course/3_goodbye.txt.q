Au revoir, papa.|goodbye_1
À demain, Paul.|goodbye_2
Bonne nuit, maman.|goodbye_3
