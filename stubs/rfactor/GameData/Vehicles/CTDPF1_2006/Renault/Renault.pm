// Stand-in data: physical model of the Renault team (not the game's own file)
Body=Renault_body
