Quelle heure est-il?|time_1
Il est huit heures.|time_2
Il est midi.|time_3
