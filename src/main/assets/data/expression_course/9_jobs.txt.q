Mon père est médecin.|jobs_1
Elle est professeur.|jobs_2
Que fait ta mère?|jobs_3
