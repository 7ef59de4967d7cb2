Je voudrais de l'eau, s'il vous plaît.|request_1
Tu peux m'aider?|request_2
