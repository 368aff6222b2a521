// Stand-in data: physical model of the Ferrari team (not the game's own file)
Body=Ferrari_body
