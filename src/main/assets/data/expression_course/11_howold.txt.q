Quel âge as-tu?|howold_1
J'ai sept ans.|howold_2
Ma sœur a dix ans.|howold_3
