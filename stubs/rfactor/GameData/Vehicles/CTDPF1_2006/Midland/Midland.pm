// Stand-in data: physical model of the Midland team (not the game's own file)
Body=Midland_body
